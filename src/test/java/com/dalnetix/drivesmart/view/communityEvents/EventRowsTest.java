/*
 * Builds community feed rows from a hand-made Event and reads back the texts and visibilities
 * their views show, through a shared event builder and a TextView reader.
 */
package com.dalnetix.drivesmart.view.communityEvents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.model.community.User;
import com.dalnetix.drivesmart.util.ImageDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class EventRowsTest {

    /** Rows show the feed item's user, title and counts; "shared by" only when someone shared it; a friend row the new friend. */
    @Test
    public void rowsShowTheEventAndItsUsers() {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);

        // A sharing user with empty id and name leaves the shared bar GONE, and the 4 likes appear
        // through the community_num_likes format.
        View badge = new BadgeEvent(context, inflater, event(1, ""), new ImageDownloader()).getView();
        assertEquals("Ana Diaz", text(badge, R.id.txt_name));
        assertEquals("Eco driver", text(badge, R.id.txt_description));
        assertEquals(context.getString(R.string.community_num_likes, 4), text(badge, R.id.txt_num_likes));
        assertEquals(View.GONE, badge.findViewById(R.id.ll_is_shared).getVisibility());

        // Type 2 gives a friend row, where a named sharing user shows the bar and
        // txt_name_new_friend holds the related user rather than the poster.
        View friend = new FriendEvent(context, inflater, event(2, "Luis"), new ImageDownloader()).getView();
        assertEquals(View.VISIBLE, friend.findViewById(R.id.ll_is_shared).getVisibility());
        assertEquals(context.getString(R.string.community_event_shared_by, "Luis"), text(friend, R.id.txt_shared_title));
        assertEquals("Eva Ruiz", text(friend, R.id.txt_name_new_friend));
    }

    /**
     * Title, likes, poster and related user are the same for every event, so only the type and the
     * sharer's name differ between rows.
     */
    private static Event event(int type, String sharedBy) {
        Event event = new Event(11, type, "-1");
        event.setTime("20150301102030");
        event.setTitle("Eco driver");
        event.setLikes(4);
        event.setUser(user("7", "Ana Diaz"));
        event.setRelatedUser(user("8", "Eva Ruiz"));
        event.setShareByUser(user("", sharedBy));
        return event;
    }

    private static User user(String id, String name) {
        User user = new User(id);
        user.setName(name);
        user.setPhotoURL("");
        return user;
    }

    /**
     * The cast is unchecked, so the id must name a TextView inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
