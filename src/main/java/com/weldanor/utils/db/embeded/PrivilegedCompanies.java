/*
 * Fixed table of named companies, each wrapping one PrivilegedCompaniesObject built at class load.
 * Some constants carry a list of integer ids and the rest carry null, and the getters hand out
 * those objects and lists directly.
 */
package com.weldanor.utils.db.embeded;

import java.util.ArrayList;
import java.util.Arrays;

public enum PrivilegedCompanies {

	POLPHARMA(new PrivilegedCompaniesObject("Polpharma")),
	MEDANA(new PrivilegedCompaniesObject("Medana S.A.", null)),
	POLFA_WARSZAWA(new PrivilegedCompaniesObject("Polfa Warszawa", null)),
	/**
	 * Each list is one mutable ArrayList per constant, so any change made through
	 * getPrivilegedGids is seen by every later caller.
	 */
	POLFARMEX_FIRST_GROUP(new PrivilegedCompaniesObject("PolfarmexSuperVip", new ArrayList<>(Arrays.asList(9924286, 4338970, 22731652, 15020453)))),
	POLFARMEX_SECOND_GROUP(new PrivilegedCompaniesObject("PolfarmexVip", new ArrayList<>(Arrays.asList(
			18276988, 314952, 1462967, 5607811, 28244375, 20421186, 10852749, 18200690,
			3207515, 10133680, 22211670, 24974248, 11389878, 13200451)))),
	POLFARMEX_THIRD_GROUP(new PrivilegedCompaniesObject("Polfarmex", null));


	private final PrivilegedCompaniesObject company;

	PrivilegedCompanies(PrivilegedCompaniesObject company) {
		this.company = company;
	}

	public PrivilegedCompaniesObject getCompany() {
		return company;
	}

	public String getName() {
		return company.name;
	}

	/**
	 * Returns null for constants built without a list, such as POLPHARMA, so callers must check
	 * before iterating.
	 */
	public ArrayList<Integer> getPrivilegedGids() {
		return company.privilegedGids;
	}

}
