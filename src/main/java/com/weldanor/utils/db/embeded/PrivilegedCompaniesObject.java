/*
 * Mutable holder pairing a company name with an optional list of integer ids; the one-argument
 * constructor leaves the list null.
 */
package com.weldanor.utils.db.embeded;

import java.util.ArrayList;

public class PrivilegedCompaniesObject {
	public String name;
	public ArrayList<Integer> privilegedGids;

	public PrivilegedCompaniesObject(String name, ArrayList<Integer> privilegedGids) {
		this.name = name;
		this.privilegedGids = privilegedGids;
	}

	public PrivilegedCompaniesObject(String name) {
		this.name = name;
		privilegedGids = null;

	}

}
