// Stands in for the backend's live rooms (API.md 5.K, section 10 rooms/room_members): rooms anchors hold open and who is in them.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Rooms {

    private static final Map<Store, Rooms> ALL = new WeakHashMap<>();

    /** One room: its anchor publishes anchorStreamId; each member publishes its own stream. */
    public static final class Room {
        /** roomTimeId. */
        public final String id;
        public final String roomId;
        public final String type;
        public final User anchor;
        public final String anchorStreamId;
        public final long started = System.currentTimeMillis();
        public boolean open = true;
        /** Members by user id. */
        public final Map<String, Member> members = new LinkedHashMap<>();
        /** The one user a call room waits for ("" = anyone), and whether that call costs nothing. */
        public String guest = "";
        public boolean free;
        /** Ended by its anchor for good (open alone is false while the anchor is not ready again). */
        public boolean closed;
        /** Diamonds the anchor earned in this room. */
        public int earned;

        Room(String id, String type, User anchor, String anchorStreamId) {
            this.id = id;
            this.roomId = "room-" + id;
            this.type = type;
            this.anchor = anchor;
            this.anchorStreamId = anchorStreamId == null ? "stream-" + id + "-" + anchor.id : anchorStreamId;
        }
    }

    public static final class Member {
        public final User user;
        public final String streamId;
        public final String token = Store.randomDigits(24);
        public final long joined = System.currentTimeMillis();
        /** A free session (voice match); minutes charged so far and the diamonds they cost. */
        public boolean free;
        public int minutes;
        public int spent;

        Member(User user, String streamId) {
            this.user = user;
            this.streamId = streamId;
        }
    }

    private final Store store;
    private final Map<String, Room> rooms = new LinkedHashMap<>();

    private Rooms(Store store) {
        this.store = store;
    }

    public static Rooms of(Store store) {
        return ALL.computeIfAbsent(store, Rooms::new);
    }

    /** Diamonds a minute in a room of the type (the entry needs at least one minute's worth). */
    public static int price(String type) {
        switch (type) {
            case "video":
                return 60;
            case "audio":
                return 30;
            case "live_video":
                return 10;
            case "chat_video":
                return 50;
            case "chat_audio":
                return 20;
            default:
                return 0;
        }
    }

    /** A new open room of the type held by the anchor, who is its first member. */
    public Room open(User anchor, String type) {
        return open(anchor, type, null);
    }

    /** A new open room whose anchor stream is the given one (a play room's resource), or a fresh id when null. */
    public Room open(User anchor, String type, String anchorStreamId) {
        Room r = new Room(store.nextId(), type, anchor, anchorStreamId);
        r.members.put(anchor.id, new Member(anchor, r.anchorStreamId));
        rooms.put(r.id, r);
        return r;
    }

    /** Open rooms of the type that the user does not hold, oldest first. */
    public List<Room> openRooms(String type, User except) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.open && r.type.equals(type) && r.anchor != except) {
                list.add(r);
            }
        }
        return list;
    }

    /** Rooms the user holds that are not closed, oldest first. */
    public List<Room> held(User anchor) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (!r.closed && r.anchor == anchor) {
                list.add(r);
            }
        }
        return list;
    }

    public Room byRoomId(String roomId) {
        for (Room r : rooms.values()) {
            if (r.roomId.equals(roomId)) {
                return r;
            }
        }
        return null;
    }

    /** The room in which streamId is published, as the anchor's stream or a member's. */
    public Room byStream(String streamId) {
        for (Room r : rooms.values()) {
            if (r.anchorStreamId.equals(streamId) || member(r, streamId) != null) {
                return r;
            }
        }
        return null;
    }

    public static Member member(Room r, String streamId) {
        for (Member m : r.members.values()) {
            if (m.streamId.equals(streamId)) {
                return m;
            }
        }
        return null;
    }

    /** Adds the user to the room (once) and answers the LiveRoom bean for them. */
    public JSONObject join(Room r, User u) {
        Member m = r.members.computeIfAbsent(u.id, k -> new Member(u, "stream-" + r.id + "-" + u.id));
        return Json.obj("id", r.id, "token", m.token, "userId", u.id, "userName", u.get("name"),
                "userAvatar", u.get("avatar"), "userDiamond", String.valueOf(u.diamond), "roomId", r.roomId,
                "streamId", m.streamId, "anchorStreamId", r.anchorStreamId, "anchorId", r.anchor.id);
    }
}
