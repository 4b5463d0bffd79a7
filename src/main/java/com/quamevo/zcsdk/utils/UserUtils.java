/*
 * Keeps the saved account list in users.xml. saveUserInfo loads the list through XmlParseUtils,
 * optionally drops the entry with the same username, appends the new one, sorts newest first by
 * timestamp and writes the whole list back. sortList applies the same ordering to a given list in
 * place and returns that same list.
 */
package com.quamevo.zcsdk.utils;

import android.content.Context;

import com.quamevo.zcsdk.bean.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 用户信息操作类
 * 
 * 
 */
public class UserUtils {

	/**
	 * 存储用户信息
	 * 
	 * @param context
	 * @param newUserInfo
	 */
	public static void saveUserInfo(Context context, UserInfo newUserInfo,
			boolean allowDuplicate) {

		File file = new File(context.getApplicationContext().getFilesDir(),
				"users.xml");

		List<UserInfo> lst = null;

		if (file.exists()) {
			// parseXml returns null on any read or parse failure, so an unreadable file is deleted
			// and the list starts empty.
			lst = XmlParseUtils.parseXml(context.getApplicationContext());
			if (lst == null) {
				file.delete();
			}
		}

		if (lst == null) {
			lst = new ArrayList<UserInfo>();
		}

		// When allowDuplicate is true there is no dedupe, so a username can appear twice. When it is
		// false, only the first match is replaced.
		if (!allowDuplicate) {
			int index = -1;
			for (int i = 0; i < lst.size(); i++) {
				if (lst.get(i).getUsername().equals(newUserInfo.getUsername())) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				lst.remove(index);
			}
		}

		lst.add(newUserInfo);
		if (lst.size() > 1) {
			// Timestamps must parse as long; "200" sorts before "100", and a non-numeric value
			// throws NumberFormatException.
			Collections.sort(lst, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					long lhsTime = Long.parseLong(((UserInfo) lhs).getTimestamp());
					long rhsTime = Long.parseLong(((UserInfo) rhs).getTimestamp());
					// 降序排列
					return Long.compare(rhsTime, lhsTime);
				}

			});
		}
		// The boolean from saveXml is only logged, so callers cannot tell that a write failed.
		LogUtils.d("存储用户信息是否成功:"
				+ XmlParseUtils.saveXml(context.getApplicationContext(), lst));
	}

	public static List<UserInfo> sortList(List<UserInfo> lst) {
		if (lst.size() > 1) {
			Collections.sort(lst, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					long lhsTime = Long.parseLong(((UserInfo) lhs).getTimestamp());
					long rhsTime = Long.parseLong(((UserInfo) rhs).getTimestamp());
					// 降序排列
					return Long.compare(rhsTime, lhsTime);
				}

			});
		}
		return lst;
	}
}
