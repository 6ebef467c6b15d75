/*
 * Contract for stores of remembered accounts: list them, save one, blank a password by account
 * name, delete by user id.
 */
package com.ellelix.zcgamesdk.model.data;

import android.support.annotation.NonNull;

import java.util.List;

public interface AccountDataSource {

    List<LoggedUser> getLoggedUsers();

    void saveLoggedUser(@NonNull LoggedUser user);

    void deleteUserPassword(String username);

    void deleteUserItem(String userid);
}
