package com.valrezo.iSyncr;

/**
 * Stand-in for the registration key table. How a key is derived from an account is not part of
 * this project, so lookup derives none and throws; AppUtils.validateKey catches that and leaves
 * the key unvalidated.
 */
class StringTable
{
	StringTable(String packageName)
	{
	}

	String lookup(String account)
	{
		throw new UnsupportedOperationException("no registration key derivation");
	}
}
