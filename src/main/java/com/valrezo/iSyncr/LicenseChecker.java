package com.valrezo.iSyncr;

/**
 * Stand-in for the licence check, whose logic is not part of this project. It answers as a
 * licence server that always refuses: check(boolean) returns false, the initial and secondary
 * checks fail, and check() and handleExpired() grant nothing.
 */
public class LicenseChecker
{
	public void check()
	{
	}

	public boolean check(boolean force) throws MountedException
	{
		return false;
	}

	public void handleExpired()
	{
	}

	public void runInitialCheck(boolean force) throws MountedException
	{
		throw new IllegalStateException("licence refused");
	}

	public void runSecondaryCheck(boolean force)
	{
		throw new IllegalStateException("licence refused");
	}
}
