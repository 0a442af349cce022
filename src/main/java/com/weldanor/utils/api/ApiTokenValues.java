/*
 * Outcome codes that network tasks, such as the html advert download, store as their result.
 */
package com.weldanor.utils.api;

public enum ApiTokenValues {
	UNAUTHORIZED_TOKEN,
	SERVER_ERROR_TOKEN,
	UNKNOWN_ERROR_TOKEN,
	NO_INTERNET_CONNECTION,
	SUCCESS_TOKEN,
	ALREADY_SENDED_TOKEN,
	SPECIAL_ERROR,
	SPECIAL_ERROR_2,
	BAD_REQUEST_TOKEN,
	FORBIDDEN_TOKEN
}
