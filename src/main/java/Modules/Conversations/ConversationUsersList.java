package Modules.Conversations;

import Models.User2;

import android.content.Context;

import java.util.List;

/**
 * Lists the members of a conversation in item_user rows; tapping a row hands that member to
 * activity.conversations and asks whether to take them out of the conversation.
 */
public class ConversationUsersList extends UsersListAdapter2 {

    public ConversationUsersList(List<User2> list, Context context) {
        super(list, context);
    }

    @Override
    protected void SelectUser(User2 user) {
        activity.conversations.selectedUser = user;
        activity.conversations.ScoateUserDinConversatie();
    }
}
