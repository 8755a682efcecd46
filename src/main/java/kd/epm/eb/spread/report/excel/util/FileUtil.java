/*
 * Cleans text so it can serve as an Excel sheet name or as a file name on the operating system the
 * code runs on.
 */
package kd.epm.eb.spread.report.excel.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.utils.StringUtils;

import org.apache.commons.io.FileSystem;
import org.apache.poi.ss.util.WorkbookUtil;

public class FileUtil {

	/**
	 * The first character of replace substitutes for characters a sheet name cannot hold, so
	 * replace must be non-empty or charAt(0) throws; an empty or null val yields a localized
	 * default name instead.
	 */
	public static String filterSpecialCharacter(String val, String replace) {
		if(StringUtils.isEmpty(val))
			return ResManager.loadKDString("未命名", "FileUtil_0", "epm-eb-business");
		String safeSheetName = WorkbookUtil.createSafeSheetName(val, replace.charAt(0));
		// Full-width colons pass through the workbook helper unchanged, so they are swapped here
		// for the whole replace string.
		safeSheetName = safeSheetName.replaceAll("：", replace);// 全角冒号替换为指定字符
		return safeSheetName;
	}

	/**
	 * Characters illegal on the current file system are removed rather than replaced, so on
	 * Windows "a:b?.xlsx" becomes "ab.xlsx"; null or empty input comes back unchanged.
	 */
	public static String filterFileName(final String filename) {
		if (StringUtils.isEmpty(filename)) {
			return filename;
		}
		FileSystem fs = FileSystem.getCurrent();
		char[] illegal = fs.getIllegalFileNameChars();
		if (illegal != null && illegal.length > 0) {
			Set<Character> illegalSet = new HashSet<>(illegal.length);
			for (char c : illegal) {
				illegalSet.add(c);
			}
			StringBuilder sb = new StringBuilder(filename.length());
			for (char c : filename.toCharArray()) {
				sb.append(illegalSet.contains(c) ? "" : c);
			}
			return sb.toString();
		} else {
			return filename;
		}
	}
}
