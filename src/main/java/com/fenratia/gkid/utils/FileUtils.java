/*
 * Static helpers for the app's file storage. They pick external storage when it is mounted and
 * fall back to internal storage otherwise, build cache and files paths under a relative folder,
 * and write, read, copy, move, list, delete and zip files. Each get… path helper has a create…
 * twin that returns the same path after running mkdirs on the folder. Before opening a stream, the
 * write and copy helpers delete any plain file sitting where the parent folder belongs and any
 * existing target, recursively if it is a directory. Content URIs are turned into paths through
 * the MediaStore DATA column first, then through FileProvider internals.
 */
package com.fenratia.gkid.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.fenratia.gkid.network.NetworkApi;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED, so read-only mounts and
	 * every other state count as absent.
	 */
	public static boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the external root with a trailing slash when mounted, otherwise the data directory
	 * followed by "/data/".
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}


	public static String getCourseRecordPath(Context context) {
		// Uses the logged-in user's gkidno as the folder name, so each user gets a separate cache
		// folder. A null anywhere along loadLoginRsp().getUser() would throw NullPointerException
		// here.
		String uid = String.valueOf(NetworkApi.getInstance().loadLoginRsp().getUser().getGkidno());
		String path = FileUtils.getCachePath(context, uid);
        FileUtils.createCachePath(context, uid);
        Log.d("FileUtils", "getCourseRecordPath: " + path);
        return path;
    }

	public static File getCacheDir(Context context){
		if (FileUtils.hasSDCard()){
			return context.getExternalCacheDir();
		}else {
			return context.getCacheDir();
		}
	}

	public static File getFilesDir(Context context){
		if (FileUtils.hasSDCard()){
			return context.getExternalFilesDir(null);
		}else {
			return context.getFilesDir();
		}
	}

	/**
	 * Returns the absolute path of relativePath under getCacheDir and creates nothing on disk.
	 */
	public static String getCachePath(Context context, String relativePath){
		return new File(getCacheDir(context),relativePath).getAbsolutePath();
	}

	public static String getFilesPath(Context context, String relativePath){
		return new File(getFilesDir(context), relativePath).getAbsolutePath();
	}

	/**
	 * Returns the same path as getCachePath after creating it and any missing parents. The mkdirs
	 * result is ignored, so the returned folder may still be absent.
	 */
	public static String createCachePath(Context context, String relativePath){
		String path = getCachePath(context, relativePath);
		File file = new File(path);
		if (!file.exists()){
			file.mkdirs();
		}
		return path;
	}

	public static String createFilesPath(Context context, String relativePath){
		String path = getFilesPath(context, relativePath);
		File file = new File(path);
		if (!file.exists()){
			file.mkdirs();
		}
		return path;
	}

	/**
	 * Appends "/" and fileName to the folder path. Neither the folder nor the file is created.
	 */
	public static String getCachePath(Context context, String relativePath, String fileName){
		return getCachePath(context, relativePath)+"/"+fileName;
	}

	public static String getFilesPath(Context context, String relativePath, String fileName){
		return getFilesPath(context, relativePath)+"/"+fileName;
	}

	/**
	 * Creates only the folder. Making the file itself is left to the caller, for example through
	 * writeFile.
	 */
	public static String createCachePath(Context context, String relativePath, String fileName){
		return createCachePath(context, relativePath)+"/"+fileName;
	}

	public static String createFilesPath(Context context, String relativePath, String fileName){
		return createFilesPath(context, relativePath)+"/"+fileName;
	}

	/**
	 * Truncates or appends depending on isAppend. Returns true only when the whole write
	 * completes; any exception gives false, including the one from a filePath that contains no
	 * '/'.
	 */
	public static boolean writeFile(String filePath, byte[] data, boolean isAppend) {
		boolean flag = false;
		FileOutputStream outputStream = null;
		File dstFile = null;
		try {
			if (filePath == null || data == null)
				return false;
			// The parent folder is the text before the last '/', so "/a/b/c.txt" gives "/a/b".
			String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
			File checkFile = new File(dirPath);
			// A plain file occupying the parent folder's path is deleted so that mkdirs below can
			// create the folder.
			if (checkFile.exists()) {
				if (!checkFile.isDirectory()) {
					checkFile.delete();
				}
			}
			File file = new File(filePath);
			// A directory at the target path is removed recursively, because FileOutputStream
			// cannot open a directory. An existing plain file is deleted only when overwriting.
			if (file.exists()) {
				if (file.isDirectory()) {
					deleteDirectory(filePath);
				} else {
					if (!isAppend) {
						file.delete();
					}
				}
			}
			dstFile = new File(dirPath + File.separator);
			if (!dstFile.exists()) {
				dstFile.mkdirs();
			}
			outputStream = new FileOutputStream(filePath, isAppend);
			outputStream.write(data);
			outputStream.flush();
			outputStream.close();
			// Setting the stream to null after close stops the finally block from closing it a
			// second time.
			outputStream = null;
			// The timestamp is set on the parent folder, not on the written file.
			dstFile.setLastModified(System.currentTimeMillis());
			flag = true;
		} catch (Exception e) {
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return flag;
	}

	/**
	 * The file's length in bytes; 0 when it does not exist.
	 */
	public static long getFileSize(String filePath) {
		return new File(filePath).length();
	}

	/**
	 * The whole file, or null when it can't be read.
	 */
	public static byte[] readFile(String filePath) {
		// A missing file has length 0; the open then throws FileNotFoundException, which is an
		// IOException, so null is returned.
		File file = new File(filePath);
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream inputStream = new DataInputStream(new FileInputStream(file))) {
			inputStream.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Zips a file, or a folder with everything below it, into zipFilePath. Entry names are relative
	 * to the parent of srcPath, e.g. "log/a.txt" for the folder "log".
	 */
	public static void zipFolder(String srcPath, String zipFilePath) throws IOException {
		File src = new File(srcPath);
		try (ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
			zipFile(src, src.getName(), outputStream);
		}
	}

	/**
	 * Walks the tree recursively. Folders get no entry of their own, only their files do, so empty
	 * folders never appear in the archive. A folder whose listFiles returns null is skipped.
	 */
	private static void zipFile(File file, String entryName, ZipOutputStream outputStream) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					zipFile(child, entryName + "/" + child.getName(), outputStream);
				}
			}
			return;
		}
		// Each file is streamed into its own entry in 4 KB chunks. closeEntry must run before the
		// next putNextEntry.
		outputStream.putNextEntry(new ZipEntry(entryName));
		try (FileInputStream inputStream = new FileInputStream(file)) {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
			}
		}
		outputStream.closeEntry();
	}

	/**
	 * Returns false for a null or empty path instead of testing the working directory.
	 */
	public static boolean fileIsExist(String filePath) {
		if (filePath != null && filePath.length() > 0) {
			File file = new File(filePath);
			return file.exists();
		}
		return false;
	}

	/**
	 * Returns true whenever the path already exists, even when it is a plain file. Otherwise
	 * returns the result of mkdirs.
	 */
	public static boolean createDirectory(String dstPath) {
		if (dstPath == null) {
			return false;
		}
		File dstFile = new File(dstPath);
		if (dstFile.exists()) {
			return true;
		}
		return dstFile.mkdirs();
	}

	/**
	 * Deletes a single file or a whole tree depth-first, because a directory can only be removed
	 * once it is empty. Returns true whenever the path existed, whether or not each individual
	 * delete succeeded.
	 */
	public static boolean deleteDirectory(String dstPath) {
		if (dstPath == null) {
			return false;
		}
		File dstFile = new File(dstPath);
		if (!dstFile.exists()) {
			return false;
		}
		if (dstFile.isDirectory()) {
			File[] files = dstFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i].getAbsolutePath());
				} else {
					files[i].delete();
				}
			}
		}
		dstFile.delete();
		return true;
	}

	/**
	 * Works like deleteDirectory but keeps dstPath itself and empties it of files and subtrees. On
	 * a plain file it deletes nothing and still returns true.
	 */
	public static boolean clearDirectory(String dstPath) {
		if (dstPath == null) {
			return false;
		}
		File dstFile = new File(dstPath);
		if (!dstFile.exists()) {
			return false;
		}
		if (dstFile.isDirectory()) {
			File[] files = dstFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i].getAbsolutePath());
				} else {
					files[i].delete();
				}
			}
		}
		return true;
	}

	public static boolean isDirectory(String dstPath) {
		File file = new File(dstPath);
		if (!file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			return true;
		}
		return false;
	}

	/**
	 * Makes sure the parent folder of filePath exists and returns it, or returns null when it
	 * cannot be created. A path with no '/' throws StringIndexOutOfBoundsException, which is not
	 * caught here.
	 */
	public static String checkDirectory(String filePath) {
		if (filePath == null) {
			return null;
		}
		String dstPath = filePath.substring(0, filePath.lastIndexOf("/"));
		if (!createDirectory(dstPath)) {
			dstPath = null;
		}
		return dstPath;
	}

	/**
	 * Treats an asset folder as present only when listing it returns at least one name, so an
	 * empty listing reports false.
	 */
	public static boolean folderExists(AssetManager am, String path) {
		try {
			String[] names = am.list(path);
			return names != null && names.length > 0;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Opens the asset and closes it at once; being able to open it counts as existing.
	 */
	public static boolean fileExists(AssetManager am, String path) {
		try {
			am.open(path).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void dirChecker(String dir) {
		File f = new File(dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	public static String getAssertsPath(String path) {
		Uri uri = Uri.parse("file:///android_asset/" + path);
		return uri.toString();
	}

	/**
	 * Moves by copying and then deleting. The source is removed only after copyFile reports
	 * success, so a failed copy leaves it in place.
	 */
	public static boolean moveFile(String srcPath, String dstPath) {
		if (!copyFile(srcPath, dstPath)) {
			return false;
		}
		deleteDirectory(srcPath);
		return true;
	}

	/**
	 * Copies one file byte for byte and replaces whatever is at realPath. Returns true only after
	 * the copy is flushed and closed; a missing source, an empty path or any exception gives
	 * false.
	 */
	public static boolean copyFile(String srcPath, String realPath) {
		boolean flag = false;
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			if (srcPath == null || srcPath.length() <= 0 || realPath == null || realPath.length() <= 0) {
				return false;
			}
			// The source is opened first, so a missing source fails before anything at the
			// destination is touched.
			inputStream = new FileInputStream(srcPath);
			File dstFile = new File(realPath);
			// Prepares the destination the same way as writeFile: a file blocking the parent path
			// is deleted, the folder is created and any existing target is removed.
			String dirPath = realPath.substring(0, realPath.lastIndexOf("/"));
			File checkFile = new File(dirPath);
			if (checkFile.exists()) {
				if (!checkFile.isDirectory()) {
					checkFile.delete();
				}
			}
			checkFile = new File(dirPath + File.separator);
			if (!checkFile.exists()) {
				checkFile.mkdirs();
			}
			File file = new File(realPath);
			if (file.exists()) {
				if (file.isDirectory()) {
					deleteDirectory(realPath);
				} else {
					file.delete();
				}
			}
			outputStream = new FileOutputStream(realPath);
			dstFile.setLastModified(System.currentTimeMillis());
			int byteRead = 0;
			byte[] buffer = new byte[1024];
			while (-1 != (byteRead = inputStream.read(buffer))) {
				outputStream.write(buffer, 0, byteRead);
			}
			inputStream.close();
			inputStream = null;
			outputStream.flush();
			outputStream.close();
			outputStream = null;
			flag = true;
		} catch (Exception ex) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return flag;
	}

	/**
	 * Deletes whatever is at dstPath first, file or tree, then returns the result of
	 * File.renameTo, which reports failure as false rather than throwing.
	 */
	public static boolean renameTo(String srcPath, String dstPath){
		File srcFile = new File(srcPath);
		if (!srcFile.exists()){
			return false;
		}
		File file = new File(dstPath);
		if (file.exists()){
			deleteDirectory(dstPath);
		}
		return srcFile.renameTo(file);
	}

	/**
	 * Returns null rather than an empty list when the folder is missing or nothing matches, so
	 * callers must check for null.
	 */
	public static List<String> getFileNameList(String filePath, String nameContains, String nameEndsWith) {
		List<String> fileNameList = null;
		File[] files = getFileList(filePath, nameContains, nameEndsWith);
		if (files != null && files.length != 0) {
			fileNameList = new ArrayList<String>();
			for (File f : files) {
				if (f != null) {
					fileNameList.add(f.getName());
				}
			}
		}
		return fileNameList;
	}

	/**
	 * Lists the direct children whose names contain nameContains and end with nameEndsWith. A null
	 * filter is ignored, so passing both as null lists everything. Returns null when the path is
	 * null or missing, and for a plain file, as listFiles does.
	 */
	public static File[] getFileList(String filePath, final String nameContains, final String nameEndsWith) {
		if (filePath == null) {
			return null;
		}
		File dstFile = new File(filePath);
		if (!dstFile.exists()) {
			return null;
		}
		File[] files = dstFile.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				boolean flag = true;
				if (nameContains != null) {
					if (!filename.contains(nameContains)) {
						return false;
					}
				}
				if (nameEndsWith != null) {
					flag = filename.endsWith(nameEndsWith);
				}
				return flag;
			}
		});
		return files;
	}

	/**
	 * Deletes matching plain files only, skipping subfolders, and returns how many deletes
	 * succeeded.
	 */
	public static int deleteFiles(String filePath, String nameContains, String nameEndsWith) {
		int returnCode = 0;
		File[] files = getFileList(filePath, nameContains, nameEndsWith);
		if (files != null && files.length != 0) {
			for (File f : files) {
				if (f != null) {
					if (f.isDirectory()) {
						continue;
					}
					if (f.delete()) {
						returnCode += 1;
					}
				}
			}
		}
		return returnCode;
	}

	/**
	 * Renames matching plain files into dstPath, creating dstPath only when there is something to
	 * move. Returns the number of renames that succeeded.
	 */
	public static int moveFiles(String filePath, String dstPath, String nameContains, String nameEndsWith) {
		int returnCode = 0;
		File[] files = getFileList(filePath, nameContains, nameEndsWith);
		if (files != null && files.length != 0) {
			createDirectory(dstPath);
			for (File f : files) {
				if (f != null) {
					if (f.isDirectory()) {
						continue;
					}
					if (f.renameTo(new File(dstPath + File.separator + f.getName())))
						returnCode += 1;
				}
			}
		}
		return returnCode;
	}

	/**
	 * Bytes available to the app, computed as block size times available blocks. Both are held in
	 * long variables, so the product is computed in long.
	 */
	public static long getAvailableSize(String filePath) {
		StatFs statfs = new StatFs(filePath);
		statfs.restat(filePath);
		long block = statfs.getBlockSize();
		long available = statfs.getAvailableBlocks();
		return block * available;
	}

	/**
	 * Total capacity in bytes. Both values are cast to long before multiplying, so large volumes
	 * do not overflow int.
	 */
	public static long getTotalSize(final String path) {
		StatFs stat = new StatFs(path);
		stat.restat(path);
		return (long) stat.getBlockCount() * (long) stat.getBlockSize();
	}

	/**
	 * When index is the first index of its slot, the folder is wiped and recreated so contents
	 * from the previous cycle are cleared. With 10 per folder and 3 folders, index 30 maps to
	 * base_0 and clears it, while index 35 reuses base_0 without clearing.
	 */
	public static String prepareIndexPath(String baseFolder, int folderCount, int indexedInOneFolder, int index) {
		String path = getIndexFolder(baseFolder, folderCount, indexedInOneFolder, index);
		if ((index % indexedInOneFolder) == 0) {
			FileUtils.deleteDirectory(path);
			FileUtils.createDirectory(path);
		}
		return path;
	}

	/**
	 * Puts indexedInOneFolder consecutive indexes in each folder and cycles through folderCount
	 * folders. With 10 per folder and 3 folders, indexes 0-9 map to base_0, 10-19 to base_1 and
	 * 30-39 back to base_0. A zero divisor throws ArithmeticException.
	 */
	public static String getIndexFolder(String baseFolder, int folderCount, int indexedInOneFolder, int index) {
		return baseFolder + "_" + ((index / indexedInOneFolder) % (folderCount));
	}

	/**
	 * A null URI gives null. A URI with no scheme or a file scheme yields its path, and a content
	 * URI is queried for the MediaStore DATA column. When that leaves null or empty, the
	 * FileProvider lookup runs, which returns "" if it also finds nothing.
	 */
	public static String getRealFilePath(final Context context, final Uri selectedImage){
		if (null == selectedImage){
			return null;
		}
		String scheme = selectedImage.getScheme();
		String result = null;
		if (scheme == null){
			result = selectedImage.getPath();
		}else if (ContentResolver.SCHEME_FILE.equals(scheme)){
			result = selectedImage.getPath();
		}else if (ContentResolver.SCHEME_CONTENT.equals(scheme)){
			// Only the DATA column is requested. A cursor with no rows, or without that column,
			// leaves result null.
			Cursor cursor = context.getContentResolver().query(selectedImage,
					new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index >= 0) {
						result = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		if (!TextUtils.isEmpty(result)) {
			return result;
		}
		return getFPUriToPath(context,selectedImage);
	}

	/**
	 * Finds an installed package whose provider has the URI's authority and is FileProvider. It
	 * then reflectively calls FileProvider's static getPathStrategy(Context, String) and the
	 * nested PathStrategy.getFileForUri(Uri) to map the URI back to a file. Any failure is printed
	 * and "" is returned.
	 */
	private static String getFPUriToPath(final Context context, final Uri selectedImage){
		try {
			List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
			if (packInfos != null) {
				String metaKey = FileProvider.class.getName();
				PackageInfo foundInfo = null;
				for (PackageInfo info : packInfos) {

					ProviderInfo[] providers = info.providers;
					if (providers != null) {

						for (ProviderInfo provider : providers) {
							// A URI without an authority makes getAuthority() return null, and the
							// equals call then throws; the outer catch handles it.
							if (selectedImage.getAuthority().equals(provider.authority)) {
								// Compares the provider class name case-insensitively with
								// FileProvider's own name, so a subclass of FileProvider
								// registered under another name does not match.
								if (provider.name.equalsIgnoreCase(metaKey)) {
									foundInfo = info;
									break;
								}
							}
						}


						// Stops the outer loop as soon as the inner loop has found a match.
						if (foundInfo != null) {
							break;
						}
					}
				}
				if (foundInfo != null) {
					Method method = null;
					try {
						method = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
						method.setAccessible(true);
						// getPathStrategy is static, which is why the receiver is null.
						Object strategy = method.invoke(null, context, selectedImage.getAuthority());
						if (strategy != null) {
							String className = FileProvider.class.getName();
							className += "$PathStrategy";
							Class<?> pathStrategy = Class.forName(className);
							Method pathStrategy_getFileForUri = pathStrategy.getDeclaredMethod("getFileForUri", Uri.class);
							pathStrategy_getFileForUri.setAccessible(true);
							Object obj = pathStrategy_getFileForUri.invoke(strategy, selectedImage);
							if (obj instanceof File) {
								String path = ((File) obj).getAbsolutePath();
								return path;
							}
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}

}
