package Modules.Administrare;

import Models.User2;

import Modules.Conversations.UsersListAdapter2;

import android.content.Context;

import java.util.List;

/**
 * Lists users for the admin screen in item_user rows; tapping a row hands that user to
 * activity.administrare and opens its details.
 */
public class UsersAdapter extends UsersListAdapter2 {

    public UsersAdapter(List<User2> list, Context context) {
        super(list, context);
    }

    @Override
    protected void SelectUser(User2 user) {
        activity.administrare.selectedUser = user;
        activity.administrare.UserDetails();
    }
}
