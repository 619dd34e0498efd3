package unnamed;

import android.support.v4.provider.DocumentFile;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class StorageUtils
{
	private static final int[] UNSAFE_CHARS = {
			'\u0000', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '\u0007',
			'\u0008', '\u0009', '\n', '\u000B', '\u000C', '\r', '\u000E', '\u000F',
			'\u0010', '\u0011', '\u0012', '\u0013', '\u0014', '\u0015', '\u0016', '\u0017',
			'\u0018', '\u0019', '\u001A', '\u001B', '\u001C', '\u001D', '\u001E', '\u001F',
			'"', '*', '/', ':', '<', '>', '?', '\\', '|' };

	private static final Pattern SAFE_PATH_PATTERN = Pattern.compile("[\\w%+,./=_-]+");

	public static File getDefaultStorageDir(Context context)
	{
		final String previous = Prefs.getCachedString(context, "FilesDir", null);
		if (previous != null) {
			if (PathInfo.getTotalBytesInStorage(previous) > 0) {
				File dir = new File(previous);
				if (dir.exists()) {
					return dir;
				}
			}
		}
		File dir = null;
		if (Build.VERSION.SDK_INT >= 19) {
			File[] dirs = context.getExternalFilesDirs(null);
			if (dirs != null && dirs.length > 0) {
				if (dirs.length > 1 && dirs[1] != null && StorageUtils.canWriteDir(dirs[1])) {
					dir = dirs[1];
				} else {
					dir = dirs[0];
				}
			}
		}
		if (dir == null) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		if (previous == null) {
			saveStorageDir(context, dir);
		} else {
			Log.d("FileUtils", "using default storage, saved one is not valid: " + previous);
		}
		return dir;
	}

	private static File getTreeUriFile(final Context context, final Uri uri) {
		final String vid = getTreeVolumeId(uri);
		if (vid == null) {
			return null;
		}
		final Pair<Integer, String> info = getStorageInfoByUuid(context, vid);
		if (info == null) {
			return null;
		}
		File f = new File(info.second);
		String relPath = getTreeRelativePath(uri);
		if (relPath.length() > 0 && !relPath.equals(File.separator)) {
			f = new File(f, relPath);
		}
		return f;
	}

	private static String getTreeVolumeId(final Uri uri) {
		String docid = DocumentsContract.getTreeDocumentId(uri);
		String[] parts = docid.split(":");
		if (parts.length > 0) {
			return parts[0];
		}
		return null;
	}

	public static String readString(final InputStream in) throws IOException {
		return readString(in, 0, null);
	}

	public static String readString(final InputStream in, final int limitBytes, final String ellipsis) throws IOException {
		if (limitBytes > 0) {
			final byte[] buf = new byte[limitBytes + 1];
			int read = 0;
			int n;
			while (read < buf.length && (n = in.read(buf, read, buf.length - read)) > 0) {
				read += n;
			}
			if (read <= 0) {
				return "";
			}
			if (read <= limitBytes) {
				return new String(buf, 0, read);
			}
			if (ellipsis != null) {
				return new String(buf, 0, limitBytes) + ellipsis;
			}
			return new String(buf, 0, limitBytes);
		} else if (limitBytes < 0) {
			// keeps only the last -limitBytes bytes, swapping two buffers while they are filled completely
			byte[] spare = null;
			byte[] last = null;
			boolean wrapped = false;
			while (true) {
				if (spare != null) {
					wrapped = true;
				}
				final byte[] buf = spare != null ? spare : new byte[-limitBytes];
				int read = 0;
				int n;
				while (read < buf.length && (n = in.read(buf, read, buf.length - read)) > 0) {
					read += n;
				}
				if (read != buf.length) {
					if (last == null && read <= 0) {
						return "";
					}
					if (last == null) {
						return new String(buf, 0, read);
					}
					if (read > 0) {
						System.arraycopy(last, read, last, 0, last.length - read);
						System.arraycopy(buf, 0, last, last.length - read, read);
						wrapped = true;
					}
					if (ellipsis != null && wrapped) {
						return ellipsis + new String(last);
					}
					return new String(last);
				}
				spare = last;
				last = buf;
			}
		}
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final byte[] buf = new byte[1024];
		int read;
		do {
			read = in.read(buf);
			if (read > 0) {
				baos.write(buf, 0, read);
			}
		} while (read >= 0);
		return baos.toString();
	}

	public static void saveStorageDir(final Context context, final File dir)
	{
		Prefs.putString(context, "FilesDir", dir.getPath());
	}

	public static boolean copyFile(final File src, final File dst)
	{
		try {
			final FileInputStream in = new FileInputStream(src);
			try {
				return copyToFile(in, dst);
			} finally {
				MiscUtils.closeQuietly(in);
			}
		} catch (IOException e) {
			Log.e("FileUtils", "copyFile error", e);
			return false;
		}
	}

	public static boolean copyToFile(final InputStream in, final File dst)
	{
		try {
			final OutputStream out = new FileOutputStream(dst);
			try {
				final byte[] buf = new byte[4096];
				int l;
				while ((l = in.read(buf)) >= 0) {
					out.write(buf, 0, l);
				}
				return true;
			} finally {
				MiscUtils.closeQuietly(out);
			}
		} catch (IOException e) {
			Log.e("FileUtils", "copyToFile error", e);
			return false;
		}
	}

	public static boolean copyToFile(final byte[] bytes, final File dst)
	{
		final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		try {
			return copyToFile(in, dst);
		} finally {
			MiscUtils.closeQuietly(in);
		}
	}

	public static byte[] readBytes(final File file)
	{
		if (!file.exists()) {
			return null;
		}
		int size = (int) file.length();
		final byte[] buf = new byte[size];
		int off = 0;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			while (size > 0) {
				final int read = bis.read(buf, off, size);
				if (read < 0) {
					break;
				}
				off += read;
				size -= read;
			}
		} catch (IOException e) {
			return null;
		} finally {
			MiscUtils.closeQuietly(bis);
		}
		return buf;
	}

	public static String stripUnsafeChars(final String name)
	{
		final StringBuilder sb = new StringBuilder();
		final int len = name.length();
		for (int i = 0; i < len; ++i) {
			final char c = name.charAt(i);
			if (Arrays.binarySearch(UNSAFE_CHARS, c) < 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean deleteFile(final File file) {
		try {
			if (file.exists()) {
				return file.delete();
			}
		} catch (SecurityException e) {
			Log.d("FileUtils", "error deleting file", e);
		}
		return false;
	}

	public static DocumentFile getDocumentFile(final Context context, final File file)
	{
		final List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
		if (permissions == null) {
			return null;
		}
		for (UriPermission perm : permissions) {
			final Uri uri = perm.getUri();
			final File dir = getTreeUriFile(context, uri);
			if (dir == null) {
				continue;
			}
			final String dirPath = dir.getPath();
			final String absPath = file.getAbsolutePath();
			if (absPath.equals(dirPath) || absPath.startsWith(dirPath + File.separator)) {
				final ArrayList<String> paths = new ArrayList<>();
				File f = file;
				while (!dirPath.equals(f.getAbsolutePath())) {
					paths.add(f.getName());
					f = f.getParentFile();
				}
				DocumentFile df = DocumentFile.fromTreeUri(context, uri);
				if (paths.size() > 0) {
					for (int i = paths.size() - 1; i >= 0; --i) {
						df = df.findFile(paths.get(i));
						if (df == null) {
							break;
						}
					}
				}
				if (df != null && df.exists()) {
					return df;
				}
			}
		}
		return null;
	}

	public static boolean canWriteDir(final File dir)
	{
		final File testFile = new File(dir, UUID.randomUUID().toString());
		try {
			return testFile.createNewFile();
		} catch (Exception e) {

		} finally {
			testFile.delete();
		}
		return false;
	}

	public static boolean deleteFileAtPath(final String path)
	{
		return deleteFile(new File(path));
	}

	public static File[] getAllExternalFilesDirs(final Context context) {
		final ArrayList<File> dirs = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= 19) {
			File[] all = context.getExternalFilesDirs(null);
			if (all != null && all.length > 0) {
				for (File d : all) {
					if (d != null) {
						dirs.add(d);
					}
				}
			}
		} else {
			File d = context.getExternalFilesDir(null);
			if (d != null) {
				dirs.add(d);
			}
		}
		return dirs.toArray(new File[dirs.size()]);
	}

	public static File[] getStorageRoots(final Context context) {
		final ArrayList<File> dirs = new ArrayList<>();
		final File[] filesDirs = getAllExternalFilesDirs(context);
		for (File d : filesDirs) {
			dirs.add(getStorageRootForFile(context, d));
		}
		return dirs.toArray(new File[dirs.size()]);
	}

	public static File getValreVelDir(final Context context)
	{
		final File storageRoot = getStorageRoot(context);
		final File dir = new File(storageRoot, "valreVel");
		if (dir.exists()) {
			if (!StorageUtils.canWriteDir(dir)) {
				Log.e("FileUtils", "cannot write to: " + dir.getPath());
			} else {
				return storageRoot;
			}
		} else {
			if (dir.mkdir()) {
				return storageRoot;
			}
			Log.e("FileUtils", "cannot create dir: " + dir.getPath());
		}
		return getDefaultStorageDir(context);
	}

	/** The app's cache folder on shared storage where there is one, else the internal one. */
	public static File getCacheDir(final Context context) {
		final File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}

	/** The app's own files folder, not shared with other apps. */
	public static File getPrivateDir(final Context context) {
		return context.getFilesDir();
	}

	public static File getStorageRoot(final Context context) {
		final File dir = getDefaultStorageDir(context);
		return getStorageRootForFile(context, dir);
	}

	public static File getStorageRootForFile(final Context context, final File dir) {
		final String path = dir.getPath();
		{
			final String rootMark = "/Android/data/";
			final int end = path.indexOf(rootMark);
			if (end != -1) {
				return new File(path.substring(0, end));
			}
		}

		final String rootEndMark = "/" + context.getPackageName();
		final int end = path.indexOf(rootEndMark);
		if (end != -1) {
			return new File(path.substring(0, end));
		}
		return dir;
	}

	private static String getTreeRelativePath(final Uri uri) {
		final String docid = DocumentsContract.getTreeDocumentId(uri);
		final String[] parts = docid.split(":");
		if (parts.length >= 2 && parts[1] != null) {
			return parts[1];
		}
		return File.separator;
	}

	public static Pair<Integer, String> getStorageInfoByUuid(final Context context, final String uuid) {
		final StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			final Object result = sm.getClass().getDeclaredMethod("getVolumeList").invoke(sm);
			if (!(result instanceof Object[])) {
				return null;
			}
			for (Object volume : ((Object[]) result)) {
				try {
					final Class<?> clazz = volume.getClass();
					final Method getUuid = clazz.getDeclaredMethod("getUuid");
					final Method getPath = clazz.getDeclaredMethod("getPath");
					final Method isPrimary = clazz.getDeclaredMethod("isPrimary");
					final Method getId = clazz.getDeclaredMethod("getStorageId");
					final Object vuuid = getUuid.invoke(volume);
					final Object vpath = getPath.invoke(volume);
					final Object vprimary = isPrimary.invoke(volume);
					final Object vid = getId.invoke(volume);
					final String suuid = (String) vuuid;
					final String vpathStr = (String) vpath;
					final Boolean vprimaryFlag = (Boolean) vprimary;
					final Integer vidInt = (Integer) vid;
					if ((suuid != null && suuid.equals(uuid)) || (vprimaryFlag && "primary".equalsIgnoreCase(uuid))) {
						return new Pair<>(vidInt, vpathStr);
					}
				} catch (Exception e) {
					Log.e("FileUtils", "getStorageInfo error", e);
					return null;
				}
			}
		} catch (Exception e) {
			Log.e("FileUtils", "getStorageInfo error", e);
		}
		return null;
	}

	public static Pair<Integer, String> getStorageInfo(final Context context, final String path) {

		final File[] roots = getStorageRoots(context);
		for (File f : roots) {
			final String rootPath = f.getPath();
			if (path.equals(rootPath) || path.startsWith(rootPath + File.separator)) {
				Cursor c = null;
				try {
					final ContentResolver resolver = context.getContentResolver();
					final Uri uri = MediaStore.Files.getContentUri("external");
					final String[] projection = { "storage_id" };
					final String where = "_data=?";
					final String pathStr = rootPath + File.separator + "Android";
					final String[] args = { pathStr };
					c = resolver.query(uri, projection, where, args, null);
					if (c != null && c.getCount() == 1 && c.moveToNext()) {
						return new Pair<>(c.getInt(0), rootPath);
					}
				} catch (Exception e) {
					Log.e("FileUtils", "getStorageInfo error", e);
				} finally {
					MiscUtils.closeQuietly(c);
				}
				break;
			}
		}
		final StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			final Object result = sm.getClass().getDeclaredMethod("getVolumeList").invoke(sm);
			if (!(result instanceof Object[])) {
				return null;
			}
			for (Object volume : ((Object[]) result)) {
				try {
					final Class<?> clazz = volume.getClass();
					final Method getPath = clazz.getDeclaredMethod("getPath");
					final Method getId = clazz.getDeclaredMethod("getStorageId");
					final Object vpath = getPath.invoke(volume);
					final Object vid = getId.invoke(volume);
					if (vpath instanceof String && vid instanceof Integer) {
						final String vpathStr = (String) vpath;
						final int vidInt = (Integer) vid;
						if (vpathStr.equals(path) || path.startsWith(vpathStr + File.separator)) {
							return new Pair<>(vidInt, vpathStr);
						}
					}
				} catch (Exception e) {
					Log.e("FileUtils", "getStorageInfo error", e);
					return null;
				}
			}
		} catch (Exception e) {
			Log.e("FileUtils", "getStorageInfo error", e);
		}
		return null;
	}

	public static int getFatVolumeId(final String path)
	{
		try {
			int volumeId = -1;
			Class<?> clazz = Class.forName("android.os.FileUtils");
			Method m = clazz.getDeclaredMethod("getFatVolumeId", String.class);
			m.setAccessible(true);
			Object r = m.invoke(null, path);
			if (r instanceof Integer) {
				volumeId = (Integer) r;
			}
			return volumeId;
		} catch (Exception e) {
			Log.e("FileUtils", "failed to call getFatVolumeId");
		}

		return -1;
	}
}
