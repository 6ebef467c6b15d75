/*
 * Converts saved account lists to and from a JSON array string, one object per account, with
 * account, pwd, userid and addtime keys. A JSONException stops the loop and returns what was built
 * so far, so a malformed entry cuts the list short instead of failing the call.
 */
package com.ellelix.zcgamesdk.util;

import com.ellelix.zcgamesdk.model.Account;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountParse {
	
	public static String listToString(ArrayList<Account> list) {
		JSONArray jsa = new JSONArray();
		try {
			int size = list.size();
			if (size > 0) {
				for (int i=0; i<size; i++) {
					JSONObject jso = new JSONObject();
					jso.put("account", list.get(i).getAccount());
					jso.put("pwd", list.get(i).getPwd());
					jso.put("userid", list.get(i).getUserid());
					jso.put("addtime", list.get(i).getAddtime());
					jsa.put(jso);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsa.toString();
	}
	
	public static ArrayList<Account> stringToList(String accountInfo) {
		ArrayList<Account> list = new ArrayList<Account>();
		try {
			// A string that is not a JSON array throws here, leaving the returned list empty.
			JSONArray jsa = new JSONArray(accountInfo);
			int size = jsa.length();
			if (size > 0) {
				for (int i=0; i<size; i++) {
					JSONObject jso = jsa.getJSONObject(i);
					Account a = new Account(jso.getString("account"), jso.getString("pwd"), jso.getString("userid"));
					a.setAddtime(jso.getString("addtime"));
					list.add(a);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
