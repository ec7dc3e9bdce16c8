/*
 * Discovers storage roots and packs them into a ScanResult with a primary and a secondary path,
 * their alias lists and display labels. All working lists are static and shared, so the public
 * entry points are synchronized. scanVolumes first tries the API 19 SD path through
 * ExternalStorage. With fewer than two roots it rebuilds the list from /proc/mounts and
 * /system/etc/vold.fstab, drops unusable or same-size duplicate roots, swaps in shorter aliases,
 * and falls back to FUSE mounts if still short. buildVolumeInfo then reads and clears the lists.
 */
package com.valrezo.tools;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class StorageVolumeScanner
{
    /**
     * Absolute path of primary external storage, captured once at class load and always the first
     * candidate.
     */
    private static final String externalRoot;
    /**
     * Candidate roots in discovery order; index 0 is the primary root.
     */
    private static ArrayList mountPaths;
    /**
     * Mount points of /dev/fuse lines, used only when fewer than two roots survive.
     */
    private static ArrayList fuseMounts;
    /**
     * Roots read from vold.fstab; merged into mountPaths and then cleared.
     */
    private static ArrayList fstabMounts;
    /**
     * pruneUnusableMounts appends one list for each root it keeps, holding later roots it dropped
     * as duplicates of it; entries are read by the same index as mountPaths.
     */
    private static ArrayList mountDupGroups;
    /**
     * Display labels written by buildVolumeInfo; reset to null at the start of each scan.
     */
    private static String mountNames[];
	private static final String[] mediaFolders =
	{ "DCIM", "100Media", "IMPORTED" };


	public static synchronized ScanResult getVolumes(Context context)
	{
	    return scanVolumes(context, false, null);
	}

	public static synchronized ScanResult getVolumesWithLog(Context context, LogListener log)
	{
	    return scanVolumes(context, false, log);
	}
	
	/**
	 * one relaxes pruning: existing directories are kept without writability, free-space or
	 * tmp-creation checks.
	 */
	public static synchronized ScanResult scanVolumes(Context context, boolean one, LogListener log)
	{
        mountPaths.clear();
        fuseMounts.clear();
        mountDupGroups.clear();
        fstabMounts.clear();
        mountNames = null;
        // On API 19 and later the primary root is paired with the SD path, and canWriteToSd is
        // called with deep=true to force a fresh answer.
        if(DeviceCapabilities.isKitKat())
        {
            if(log != null)
            {
                log.onLog("KitKat Found");
            }
            mountPaths.add(externalRoot);
            mountDupGroups.add(new ArrayList());
            if(ExternalStorage.canWriteToSd(context, true, null))
            {
                String s = ExternalStorage.getSdPath(context, null);
                if(s != null && s.length() > 0)
                {
                    if(log != null)
                    {
                        log.onLog((new StringBuilder("KitKat Path = ")).append(s).toString());
                    }
                    mountPaths.add(s);
                    mountDupGroups.add(new ArrayList());
                }
            }
        }
        // Fewer than two roots means the shortcut found no SD path or did not run; everything is
        // cleared and rebuilt from the mount tables.
        if(mountPaths.size() < 2)
        {
            mountPaths.clear();
            fuseMounts.clear();
            mountDupGroups.clear();
            fstabMounts.clear();
            mountNames = null;
            addProcMounts(log);
            addVoldFstab(log);
            mergeFstabMounts(log);
            pruneUnusableMounts(one, log);
            replaceMountsWithAliases(context, log);
            // FUSE mount points are added only as a fallback and then go through the same pruning
            // and alias steps.
            if(mountPaths.size() < 2 && fuseMounts.size() > 0)
            {
                for(Iterator iterator = fuseMounts.iterator(); iterator.hasNext();)
                {
                    String s1 = (String)iterator.next();
                    if(!mountPaths.contains(s1))
                    {
                        mountPaths.add(s1);
                    }
                }

                pruneUnusableMounts(one, log);
                replaceMountsWithAliases(context, log);
            }
        }
        return buildVolumeInfo(context, log);
	}

    /**
     * Each line is split on spaces, or on tabs if that gives fewer than two fields. Lines starting
     * with /dev/block/vold/ add their mount point, /dev/fuse lines add to fuseMounts, and any
     * other line whose device field is an already known root adds its mount point as well. For
     * example "/dev/block/vold/179:1 /mnt/sdcard vfat" adds /mnt/sdcard, and a later "/mnt/sdcard
     * /storage/sdcard0 none" adds /storage/sdcard0.
     */
    private static void addProcMounts(LogListener loglistener)
    {
        mountPaths.add(externalRoot);
        try
        {
            File file = new File("/proc/mounts");
            if(file.exists())
            {
                Scanner scanner = new Scanner(file);
                try
                {
                    while(scanner.hasNext())
                    {
                        String s = scanner.nextLine();
                        String as[] = s.split(" ");
                        if(as.length <= 1)
                        {
                            as = s.split("\t");
                        }
                        if(as.length > 1)
                        {
                            if(s.startsWith("/dev/block/vold/"))
                            {
                                // /proc/mounts writes spaces in paths as \040.
                                String s1 = as[1].replace("\\040", " ");
                                if(!mountPaths.contains(s1))
                                {
                                    mountPaths.add(s1);
                                }
                            } else
                            if(s.startsWith("/dev/fuse"))
                            {
                                String s1 = as[1];
                                if(!fuseMounts.contains(s1))
                                {
                                    fuseMounts.add(s1);
                                }
                            } else
                            {
                                String s2 = as[0];
                                // The file is read once in order, so only roots registered by
                                // earlier lines can match here.
                                if(mountPaths.contains(s2) || fuseMounts.contains(s2))
                                {
                                    s2 = as[1];
                                    if(!mountPaths.contains(s2))
                                    {
                                        mountPaths.add(s2);
                                    }
                                }
                            }
                        }
                    }
                }
                finally
                {
                    scanner.close();
                }
            }
        }
        catch(Exception exception)
        {
            // Roots collected before the failure stay in the list.
            exception.printStackTrace();
        }
    }

    /**
     * Takes the third field of each dev_mount line as a root and cuts anything from the first
     * colon, so "/mnt/ext:1" becomes "/mnt/ext".
     */
    private static void addVoldFstab(LogListener loglistener)
    {
        // Seeded with externalRoot, which mountPaths already holds, so the merge skips it.
        fstabMounts.add(externalRoot);
        try
        {
            File vold = new File("/system/etc/vold.fstab");
            if(vold.exists())
            {
                Scanner scanner = new Scanner(vold);
                try
                {
                    while(scanner.hasNext()) 
                    {
                        String s1 = scanner.nextLine();
                        if(s1.startsWith("dev_mount"))
                        {
                            String as1[] = s1.split(" ");
                            if(as1.length <= 2)
                            {
                                as1 = s1.split("\t");
                            }
                            if(as1.length > 2)
                            {
                                String s2 = as1[2];
                                if(s2.contains(":"))
                                {
                                    s2 = s2.substring(0, s2.indexOf(":"));
                                }
                                if(!fstabMounts.contains(s2))
                                {
                                    fstabMounts.add(s2);
                                }
                            }
                        }
                    }
                }
                finally
                {
                    scanner.close();
                }
            }
        }
        catch(Exception exception1)
        {
        }
    }

    private static void mergeFstabMounts(LogListener loglistener)
    {
        // Appends fstab roots not already present, keeping their order after the /proc/mounts
        // ones.
        for(Iterator iterator = fstabMounts.iterator(); iterator.hasNext();)
        {
            String s = (String)iterator.next();
            if(!mountPaths.contains(s))
            {
                mountPaths.add(s);
            }
        }

        fstabMounts.clear();
    }

    /**
     * The first pass drops roots that are missing, not directories, zero-sized or, unless flag is
     * set, not writable; an empty root must also allow creating a tmp subdirectory. The second
     * pass drops roots without free blocks or unlistable contents, then folds later same-size
     * roots into the current root's duplicate group.
     */
    private static void pruneUnusableMounts(boolean flag, LogListener loglistener)
    {
        for(int i = 0; i < mountPaths.size(); i++)
        {
            String s = (String)mountPaths.get(i);
            File file = new File(s);
            if(flag)
            {
                if(!file.exists() || !file.isDirectory())
                {
                    mountPaths.remove(i);
                    // Stepping back after a removal makes the loop check the element that shifted
                    // into slot i.
                    i--;
                    continue;
                }
            } else
            if(!file.exists() || !file.isDirectory() || !file.canWrite())
            {
                mountPaths.remove(i);
                i--;
                continue;
            }
            try
            {
                StatFs statfs = new StatFs(s);
                if((long)statfs.getBlockSize() * (long)statfs.getBlockCount() == 0L)
                {
                    mountPaths.remove(i);
                    i--;
                    continue;
                }
                File files[] = file.listFiles();
                // With flag set, or when the root has entries, the tmp probe is skipped.
                if(flag || files != null && files.length != 0)
                {
                    continue;
                }
                File file1 = new File(file.getAbsolutePath() + "/tmp");
                // The tmp directory created here is not deleted afterwards.
                file1.mkdirs();
                if(file1.exists())
                {
                    continue;
                }
                mountPaths.remove(i);
                i--;
            }
            catch(Exception exception)
            {
                mountPaths.remove(i);
                i--;
            }
        }

        for(int k = 0; k < mountPaths.size(); k++)
        {
            try
            {
                StatFs statfs2 = new StatFs((String)mountPaths.get(k));
                // Parsed as (!flag && free == 0) || blockCount == 0, so a zero block count drops
                // the root even when flag is set.
                if(!flag && statfs2.getFreeBlocks() == 0 || statfs2.getBlockCount() == 0)
                {
                    mountPaths.remove(k);
                    k--;
                    continue;
                }
                if(!flag && statfs2.getAvailableBlocks() == 0)
                {
                    mountPaths.remove(k);
                    k--;
                    continue;
                }
                boolean flag5 = false;
                try
                {
                    // A null listing throws here and leaves flag5 false, so unlistable roots are
                    // dropped; any real listing passes.
                    flag5 = new File((String)mountPaths.get(k)).listFiles().length >= 0;
                }
                catch(Exception exception2)
                {
                }
                if(!flag5)
                {
                    mountPaths.remove(k);
                    k--;
                    continue;
                }
                // Added only after a root passes every check, so the group's index matches k
                // within this pass.
                mountDupGroups.add(new ArrayList());
                if(loglistener != null)
                {
                    loglistener.onLog("Found mount = " + (String)mountPaths.get(k));
                }
                // Later mounts with the same size are dropped and recorded as aliases of this one
                for(int l1 = k + 1; l1 < mountPaths.size(); l1++)
                {
                    try
                    {
                        StatFs statfs1 = new StatFs((String)mountPaths.get(l1));
                        // Candidates must have exactly the same block count before free space is
                        // compared.
                        if(statfs2.getBlockCount() != statfs1.getBlockCount())
                        {
                            continue;
                        }
                        boolean flag2;
                        // Within 10 available blocks counts as the same volume; for example 1000
                        // and 1005 match, while 1000 and 1020 trigger a fresh stat of root k and a
                        // second comparison.
                        if(Math.abs(statfs2.getAvailableBlocks() - statfs1.getAvailableBlocks()) < 10)
                        {
                            flag2 = true;
                        } else
                        {
                            statfs2 = new StatFs((String)mountPaths.get(k));
                            flag2 = Math.abs(statfs2.getAvailableBlocks() - statfs1.getAvailableBlocks()) < 10;
                        }
                        if(flag2)
                        {
                            if(loglistener != null)
                            {
                                loglistener.onLog("Dup Mount = " + (String)mountPaths.get(l1));
                            }
                            // The duplicate leaves mountPaths and joins group k; stepping back
                            // revisits the slot it vacated.
                            String s2 = (String)mountPaths.remove(l1);
                            if(s2 != null)
                            {
                                ((ArrayList)mountDupGroups.get(k)).add(s2);
                            }
                            l1--;
                        }
                    }
                    catch(IllegalArgumentException illegalargumentexception1)
                    {
                    }
                }
            }
            catch(IllegalArgumentException illegalargumentexception)
            {
                // Only the StatFs call for root k can land here, before its group is added.
                mountPaths.remove(k);
                k--;
            }
        }

    }


    /**
     * For each group except index 0, replaces the root with the shortest alias strictly shorter
     * than it. For example root /storage/extSdCard with aliases /mnt/extSdCard and /extSdCard
     * becomes /extSdCard; when no alias is shorter, s1 stays null and the root is kept. Index 0 is
     * skipped so the primary root is never replaced.
     */
    private static void replaceMountsWithAliases(Context context, LogListener loglistener)
    {
        if(mountPaths.size() > 0)
        {
            int i = 0;
            for(Iterator iterator = mountDupGroups.iterator(); iterator.hasNext();)
            {
                ArrayList arraylist = (ArrayList)iterator.next();
                if(i != 0 && arraylist.size() > 0)
                {
                    String s = (String)mountPaths.get(i);
                    String s1 = null;
                    for(Iterator iterator1 = arraylist.iterator(); iterator1.hasNext();)
                    {
                        String s2 = (String)iterator1.next();
                        if(s2.length() > 0 && s2.length() < s.length())
                        {
                            s = s2;
                        } else
                        {
                            // A rejected alias is replaced by the previous pick, so s1 keeps the
                            // last accepted shorter alias.
                            s2 = s1;
                        }
                        s1 = s2;
                    }
                    if(s1 != null)
                    {
                        if(loglistener != null)
                        {
                            loglistener.onLog((new StringBuilder("Replace mount ")).append((String)mountPaths.get(i)).append(" with ").append(s1).toString());
                        }
                        String s3 = (String)mountPaths.get(i);
                        mountPaths.set(i, s1);
                    }
                }
                i++;
            }
        }
    }

    /**
     * Builds labels from the API level and ExternalStorage checks, then copies the first two roots
     * and their groups into the result. It also fills mountNames and empties the working lists.
     */
    private static ScanResult buildVolumeInfo(Context context, LogListener loglistener)
    {
        int i = 0;
        ScanResult scanresult = new ScanResult(new StorageVolumeScanner());
        ArrayList arraylist = new ArrayList();
        int k;
        // k is the number the first label uses, so later roots are numbered from 1 + k. With k=1
        // and three roots the labels are External SD Card 1, 2 and 3; with k=0 they are Internal
        // Storage, External SD Card 1 and 2.
        if(Build.VERSION.SDK_INT < 9)
        {
            arraylist.add("Auto");
            k = 0;
        } else
        if(Build.VERSION.SDK_INT < 11)
        {
            if(ExternalStorage.isSdAvailableLegacy())
            {
                arraylist.add("External SD Card 1");
                k = 1;
            } else
            {
                arraylist.add("Internal Storage");
                k = 0;
            }
        } else
        if(ExternalStorage.isSdAvailableLegacy() && !ExternalStorage.isSdRemovable())
        {
            arraylist.add("External SD Card 1");
            k = 1;
        } else
        {
            arraylist.add("Internal Storage");
            k = 0;
        }
        if(mountPaths.size() > 1)
        {
            for(int l = 1; l < mountPaths.size(); l++)
            {
                arraylist.add((new StringBuilder("External SD Card ")).append(l + k).toString());
            }

        }
        // With two or more roots both slots are filled and the result is both valid and ready;
        // roots beyond index 1 appear only in paths.
        if(mountPaths.size() > 1)
        {
            if(ExternalStorage.canQueryPhoneStorage(context))
            {
                // An emmc mount after the first entry swaps the first two paths
                Iterator iterator = mountPaths.iterator();
                int i1 = 0;
                // i1 ends at the index of the first root containing "/emmc", or 0 when none does,
                // so a match at index 0 causes no swap.
                do
                {
                    if(!iterator.hasNext())
                    {
                        i1 = 0;
                        break;
                    }
                    if(((String)iterator.next()).toLowerCase(Locale.US).contains("/emmc"))
                    {
                        break;
                    }
                    i1++;
                } while(true);
                if(i1 > 0)
                {
                    scanresult.title = (String)mountPaths.get(1);
                    scanresult.entries = new ArrayList((Collection)mountDupGroups.get(1));
                    scanresult.summary = (String)mountPaths.get(0);
                    scanresult.failures = new ArrayList((Collection)mountDupGroups.get(0));
                } else
                {
                    scanresult.title = (String)mountPaths.get(0);
                    scanresult.entries = new ArrayList((Collection)mountDupGroups.get(0));
                    scanresult.summary = (String)mountPaths.get(1);
                    scanresult.failures = new ArrayList((Collection)mountDupGroups.get(1));
                }
            } else
            {
                scanresult.title = (String)mountPaths.get(0);
                scanresult.entries = new ArrayList((Collection)mountDupGroups.get(0));
                scanresult.summary = (String)mountPaths.get(1);
                scanresult.failures = new ArrayList((Collection)mountDupGroups.get(1));
            }
            scanresult.valid = true;
            scanresult.ready = true;
        } else
        if(mountPaths.size() > 0)
        {
            // With a single root, a mounted and existing primary directory makes it the summary;
            // otherwise it becomes the title with valid set.
            if(ExternalStorage.isMounted())
            {
                scanresult.ready = Environment.getExternalStorageDirectory().exists();
                scanresult.summary = (String)mountPaths.get(0);
                scanresult.failures = new ArrayList((Collection)mountDupGroups.get(0));
            }
            if(!scanresult.ready)
            {
                scanresult.valid = true;
                scanresult.title = (String)mountPaths.get(0);
                scanresult.entries = new ArrayList((Collection)mountDupGroups.get(0));
            }
        } else
        {
            // No surviving roots: neither slot is usable.
            scanresult.ready = false;
            scanresult.valid = false;
        }
        // Labels are kept in the static field, not in the result.
        mountNames = new String[arraylist.size()];
        arraylist.toArray(mountNames);
        // Roots are copied out before the shared lists are cleared; the next scan also clears them
        // at its start.
        scanresult.paths = new String[mountPaths.size()];
        for(Iterator iterator1 = mountPaths.iterator(); iterator1.hasNext();)
        {
            String s = (String)iterator1.next();
            scanresult.paths[i] = s;
            i++;
        }
        mountPaths.clear();
        fuseMounts.clear();
        mountDupGroups.clear();
        return scanresult;
    }



	/**
	 * Collects the DCIM, 100Media and IMPORTED folders under the title root when valid, then under
	 * the summary root when ready, in that order.
	 */
	public static synchronized List getMediaPaths(Context context, ScanResult volumeInfo, boolean bounded)
	{
		final List result = new ArrayList();
		if (volumeInfo.isValid())
		{
			final List folders = listMediaFolders(volumeInfo.getTitle());
			result.addAll(folders);
		}
		if (volumeInfo.isReady())
		{
			final List folders = listMediaFolders(volumeInfo.getSummary());
			result.addAll(folders);
		}
		return result;
	}

	/**
	 * Returns absolute paths of the media folders that exist and are readable; an exception ends
	 * the search with whatever was found so far.
	 */
	private static List listMediaFolders(String rootPath)
	{
		final List result = new ArrayList();
		try
		{
			for (String folder : mediaFolders)
			{
				final File test = new File(rootPath + "/" + folder);
				if (test.exists() && test.canRead())
					result.add(test.getAbsolutePath());
			}
		}
		catch (Exception ex)
		{
		}
		return result;
	}

	/**
	 * Runs once at class load, so externalRoot does not follow later changes of the storage
	 * directory.
	 */
	static 
	{
	    externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	    mountPaths = new ArrayList();
	    fuseMounts = new ArrayList();
	    fstabMounts = new ArrayList();
	    mountDupGroups = new ArrayList();
	    mountNames = null;
	}

	
}
