/*
 * Turns a fixed table into the emoji grid's data. getAllByType wraps each table string in order
 * and adds the delete key last. isDeleteEmojicon lets a handler tell that last key apart from a
 * real emoji.
 */
package com.elvelia.bottle.biz.chat.emoji;

import com.elvelia.bottle.biz.chat.bean.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji page of the chat keyboard: the emoji in grid order, closed by the delete key.
 */
public class DisplayRules {

    private static final String DELETE = "\u232b";

    private static final String[] EMOJI = {
            "\ud83d\ude00", "\ud83d\ude02", "\ud83d\ude0a", "\ud83d\ude0d", "\ud83d\ude18", "\ud83d\ude1c",
            "\ud83d\ude0e", "\ud83d\ude2d", "\ud83d\ude21", "\ud83d\ude31", "\ud83d\ude34", "\ud83e\udd14",
            "\ud83d\udc4d", "\ud83d\udc4f", "\ud83d\ude4f", "\u2764\ufe0f", "\ud83c\udf39", "\ud83c\udf89",
            "\ud83c\udf7a", "\ud83d\udca9"};

    public static List<Emojicon> getAllByType() {
        ArrayList<Emojicon> list = new ArrayList<>();
        for (String e : EMOJI) {
            list.add(new Emojicon(e));
        }
        // Delete is added after every emoji, so it always fills the final cell; the list has the
        // table length plus one.
        list.add(new Emojicon(DELETE));
        return list;
    }

    /**
     * Compares by value, so any Emojicon holding the delete string matches; a null value gives
     * false.
     */
    public static boolean isDeleteEmojicon(Emojicon emojicon) {
        return DELETE.equals(emojicon.getValue());
    }
}
