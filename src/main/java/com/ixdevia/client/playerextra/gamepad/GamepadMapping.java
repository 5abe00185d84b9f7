/*
 * Turns gamepad buttons, hat directions, sticks and triggers into synthetic touchscreen
 * MotionEvents, placing fingers at points read from a JSON mapping file. loadMapping clears the
 * state and then parses the file on a background thread. Until parsing fills the item list,
 * handleGamepadKeyEvent and handleAxisEvent return false. Both handlers edit one shared pointer
 * state, mJSMotionEvent, so buttons and sticks held at the same time form one multi-touch gesture
 * of up to eight fingers. mLastAxis keeps the previous axis readings so that only changed groups
 * produce events. convertToMotionEvent builds each event, and the Callback receives it with the
 * mapping's width and height.
 */
package com.ixdevia.client.playerextra.gamepad;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类用于将手柄的操作转为触屏操作来控制游戏。
 *
 * 映射文件示例参见{@link #loadMapping(Context, String)}
 * 手柄事件包括摇杆左右的方向变化和动作键上下二个动作
 */
public class GamepadMapping {

    /**
     * Receives every synthesized touch event along with the mapping's coordinate space; the event
     * is null when the pointer state could not be converted.
     */
    public interface Callback {
        void onTouchMotionEvent(MotionEvent event, int width, int height);
    }

    private static final String TAG = "GamepadMapping";
    /**
     * Reading treated as a resting stick: sticks start at it, and a group whose x and y both equal
     * it exactly lifts that stick's finger.
     */
    private static final float AXIS_CENTER_VALUE = 0.003921628f;
    /**
     * Internal action codes for sendActionDownUpEvent; they are not MotionEvent action constants.
     */
    private static final int MAPPING_ACTION_DOWN = 0;
    private static final int MAPPING_ACTION_UP = 1;

    /**
     * Values of a mapping item's eventType as written in the file: 0 is an analog axis group, 1 is
     * a hat direction, 2 is a gamepad button.
     */
    private static final int MAPPING_TYPE_AXIS = 0;
    private static final int MAPPING_TYPE_DPAD = 1;
    private static final int MAPPING_TYPE_KEYEVENT = 2;

    /**
     * For DPAD items, keyCode holds one of these direction numbers rather than an Android key
     * code; handleHatXYEvent picks them from the sign of the hat axes.
     */
    private static final int MAPPING_DPAD_UP = 0;
    private static final int MAPPING_DPAD_DOWN = 1;
    private static final int MAPPING_DPAD_LEFT = 2;
    private static final int MAPPING_DPAD_RIGHT = 3;

    /**
     * For AXIS items, keyCode holds one of these group numbers; they equal the JSAxisValue slot
     * indices, so handleAxisEvent compares keyCode with the slot directly.
     */
    private static final int MAPPING_AXIS_XY = 0;       //左摇杆
    private static final int MAPPING_AXIS_ZRZ = 1;      //右摇杆
    private static final int MAPPING_AXIS_TRIGGER = 2;  //左右扳机
    private static final int MAPPING_AXIS_HATXY = 3;    //方向键

    /**
     * Set once by the constructor; while it is null, both public handlers return false without
     * changing any state.
     */
    private Callback mCallback = null;

    /**
     * Coordinate space of the items' x and y, replaced by the file's width and height; it is
     * passed unchanged with every event so the receiver knows which space the points use.
     */
    private int mMappingWidth = 1280;
    private int mMappingHeight = 720;

    /**
     * Guarded by this object's monitor; loadMapping and release empty it, and both handlers return
     * false while it is empty.
     */
    private final List<MappingItem> mMappingList = new ArrayList<>();
    /**
     * One touch state for keys, hat and sticks together, so inputs held at once appear as one
     * gesture with several pointers.
     */
    private final JSMotionEvent mJSMotionEvent = new JSMotionEvent();
    /**
     * Axis readings from the previous joystick event, used to find the groups that changed; it
     * starts at the rest values from initValues.
     */
    private final JSAxisValue mLastAxis = new JSAxisValue();

    /**
     * 模拟触屏动作事件
     */
    public static class JSPointer {
        /**
         * Links the finger to the mapping item that created it, so each item has at most one
         * active finger.
         */
        private int mapId;          //映射ID
        /**
         * Slot 0 to 7 taken from pointerMask; it is both the key in the pointers map and the id of
         * the MotionEvent pointer.
         */
        private int pointerId;      //触屏ID
        private float x;            //x坐标
        private float y;            //y坐标

        /**
         * Instances are created only inside this class, by the press and axis paths.
         */
        private JSPointer() {

        }

        @Override
        public String toString() {
            return "(" +
                    "mapId= " + mapId +
                    ", pointerId = " + pointerId +
                    ", x = " + x +
                    ", y = " + y +
                    ')';
        }
    }

    /**
     * 模拟触屏事件
     */
    public static class JSMotionEvent {
        /**
         * Limits the number of simultaneous fingers and the number of pointerMask bits that are
         * scanned.
         */
        private static final int MAX_POINTER_COUNT = 8;

        /**
         * Copied from the incoming gamepad event by both handlers; convertToMotionEvent stamps
         * each built event with the current uptime.
         */
        private long downTime;
        private long eventTime;
        /**
         * Packed MotionEvent action for the next built event, set just before each conversion; it
         * is -1 until the first one.
         */
        private int action = -1;
        /**
         * Bit n is set while the finger with id n is active; addPointer and removePointer keep it
         * in step with pointers, and scanning it from low to high bits gives the fingers their
         * order.
         */
        private int pointerMask = 0;
        private Map<Integer, JSPointer> pointers = new HashMap<>();

        private JSMotionEvent() {

        }

        /**
         * Map entry and mask bit must change together, e.g. adding id 2 to mask 0b001 gives 0b101.
         */
        private void addPointer(JSPointer jsPointer) {
            pointers.put(jsPointer.pointerId, jsPointer);
            pointerMask |= (1 << jsPointer.pointerId);
        }

        /**
         * Inverse of addPointer, e.g. removing id 0 from 0b101 leaves 0b100.
         */
        private void removePointer(int pointerId) {
            pointers.remove(pointerId);
            pointerMask &= (~(1 << pointerId));
        }

        /**
         * Returns the lowest free id, e.g. mask 0b1011 gives 2; with all eight bits set it returns
         * -1 and callers drop the press.
         */
        private int getIdlePointerId() {
            int index;
            for (index=0; index<MAX_POINTER_COUNT; index++) {
                if (((pointerMask >> index) & 1) == 0) {
                    return index;
                }
            }
            return -1;
        }

        /**
         * Converts a pointer id into its position in the built MotionEvent by counting active
         * fingers in ascending id order, the same order convertToMotionEvent uses to fill its
         * arrays. Example: with ids 0, 3 and 5 active, id 5 gives index 2. Returns -1 when the id
         * is not active.
         */
        private int getPointerIndex(int pointerId) {
            int index=0;
            for (int i=0; index<pointers.size() && i<MAX_POINTER_COUNT; i++) {
                if (((pointerMask >> i) & 1) == 1) {
                    JSPointer jsPointer = pointers.get(i);
                    if (jsPointer != null) {
                        if (jsPointer.pointerId == pointerId) {
                            return index;
                        }
                        index++;
                    }
                }
            }
            return -1;
        }

        /**
         * Searches by mapping id rather than pointer id; null means that item has no finger down.
         */
        private JSPointer getPointer(int mapId) {
            for (JSPointer jsPointer : pointers.values()) {
                if (jsPointer.mapId == mapId) {
                    return jsPointer;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // Debug text with the pointer count, packed action, mask and each finger's coordinates
            // in map iteration order.
            StringBuilder builder = new StringBuilder();
            builder.append("mJSMotionEvent: size = ");
            builder.append(pointers.size());
            builder.append(", action = ");
            builder.append(action);
            builder.append(", pointerMask = ");
            builder.append(pointerMask);
            builder.append(", pointers = {");
            for (JSPointer jsPointer : pointers.values()) {
                builder.append("(");
                builder.append(jsPointer.x);
                builder.append(", ");
                builder.append(jsPointer.y);
                builder.append("), ");
            }
            builder.append(")");
            return builder.toString();
        }
    }

    /**
     * 摇杆、扳机、方向键及动作键的映射数据项
     */
    public static class MappingItem {
        /**
         * Filled from the file keys of the same names; parseMapping stores -1 where a key is
         * absent.
         */
        private int mapId;
        private String desc;
        private int eventType;
        /**
         * Meaning depends on eventType: an Android key code for buttons, a direction number for
         * DPAD items, an axis group for AXIS items.
         */
        private int keyCode;
        private int x = -1;
        private int y = -1;
        /**
         * Axis group that drags this button's finger while the button is held; -1 means none.
         */
        private int moveAxis = -1;
        /**
         * Scale from an axis reading to a pixel offset around x and y; -1 when the file omits it.
         */
        private int radius;

        private MappingItem() {

        }

        @Override
        public String toString() {
            return "(" +
                    "mapId= " + mapId +
                    ", desc = " + desc +
                    ", eventType = " + eventType +
                    ", keyCode = " + keyCode +
                    ", x = " + x +
                    ", y = " + y +
                    ", moveAxis = " + moveAxis +
                    ", radius = " + radius +
                    ')';
        }
    }

    /**
     * 轴坐标
     */
    public static class JSCoord {
        private float x;
        private float y;

        private JSCoord() {

        }
    }

    /**
     * 摇杆、扳机或方向键的XY轴坐标
     */
    public static class JSAxisValue {
        /**
         * Slot indices into coords; they must stay equal to the MAPPING_AXIS_* values because axis
         * items are matched on them.
         */
        private static final int AXIS_XY = 0;
        private static final int AXIS_ZRZ = 1;
        private static final int AXIS_TRIGGER = 2;
        private static final int AXIS_HATXY = 3;
        private static final int AXIS_MAX = 4;

        /**
         * One x/y pair per group: left stick X/Y, right stick Z/RZ, left and right trigger, hat
         * X/Y.
         */
        private JSCoord[] coords = new JSCoord[AXIS_MAX];

        public JSAxisValue() {
            for (int i=0; i<AXIS_MAX; i++) {
                coords[i] = new JSCoord();
            }
        }

        /**
         * Rest state: sticks at AXIS_CENTER_VALUE, triggers and hat at 0. The first joystick event
         * therefore acts only on groups that differ from rest.
         */
        private void initValues() {
            coords[AXIS_XY].x = AXIS_CENTER_VALUE;
            coords[AXIS_XY].y = AXIS_CENTER_VALUE;
            coords[AXIS_ZRZ].x = AXIS_CENTER_VALUE;
            coords[AXIS_ZRZ].y = AXIS_CENTER_VALUE;
            coords[AXIS_TRIGGER].x = 0;
            coords[AXIS_TRIGGER].y = 0;
            coords[AXIS_HATXY].x = 0;
            coords[AXIS_HATXY].y = 0;
        }

        /**
         * Copies component by component, so this object keeps its own JSCoord instances; a null
         * source leaves it unchanged.
         */
        private void updateValues(JSAxisValue jsAxisValue) {
            if (jsAxisValue == null) {
                return;
            }
            for (int i=0; i<AXIS_MAX; i++) {
                coords[i].x = jsAxisValue.coords[i].x;
                coords[i].y = jsAxisValue.coords[i].y;
            }
        }
    }

    /**
     * Axis state is set to rest before loading. Loading is asynchronous, so the handlers return
     * false until the file has been parsed.
     */
    public GamepadMapping(Context context, String mappingName, Callback callback) {
        mLastAxis.initValues();
        mCallback = callback;
        loadMapping(context, mappingName);
    }

    /**
     * Builds a fresh MotionEvent from the shared state with one finger entry per active pointer,
     * each using TOOL_TYPE_FINGER on the touchscreen source.
     */
    private MotionEvent convertToMotionEvent(JSMotionEvent jsMotionEvent) {
        if (jsMotionEvent == null) {
            return null;
        }

        int pointerCnt = jsMotionEvent.pointers.size();
        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[pointerCnt];
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[pointerCnt];

        int validCnt = 0;
        int i = 0;
        // Walks ids in ascending order, e.g. ids 4 and 1 fill array slot 0 with id 1 and slot 1
        // with id 4, matching getPointerIndex.
        for (; validCnt<pointerCnt && i<JSMotionEvent.MAX_POINTER_COUNT; i++) {
            if (((jsMotionEvent.pointerMask >> i) & 1) == 1) {
                JSPointer jsPointer = jsMotionEvent.pointers.get(i);
                if (jsPointer != null) {
                    pointerProperties[validCnt] = new MotionEvent.PointerProperties();
                    pointerProperties[validCnt].id = jsPointer.pointerId;
                    pointerProperties[validCnt].toolType = MotionEvent.TOOL_TYPE_FINGER;
                    pointerCoords[validCnt] = new MotionEvent.PointerCoords();
                    pointerCoords[validCnt].x = jsPointer.x;
                    pointerCoords[validCnt].y = jsPointer.y;
                    validCnt++;
                }
            }
        }

        // A map entry without its mask bit leaves the arrays short; the method then returns null,
        // and callers pass that null on to the callback.
        if (validCnt != pointerCnt) {
            Log.e(TAG, "convertToMotionEvent failed! wrong format data");
            return null;
        }

        // The down time and the event time both come from the current uptime.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, jsMotionEvent.action, pointerCnt, pointerProperties,
                pointerCoords, 0, 0, 1.0f, 1.0f,
                0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * 处理AXIS_HAT轴事件
     *
     * @param jsAxisValue AXIS_HAT轴值
     */
    private synchronized void handleHatXYEvent(JSAxisValue jsAxisValue) {
        MappingItem mappingItem;

        //左右(h)
        int actionType = MAPPING_ACTION_DOWN;
        // Starting from LEFT and DOWN covers a new reading of -1. Traced: -1 to 0 lifts LEFT, 1 to
        // 0 lifts RIGHT, any change to 1 presses RIGHT, any change to -1 presses LEFT.
        int keyCode = MAPPING_DPAD_LEFT;
        if (mLastAxis.coords[JSAxisValue.AXIS_HATXY].x != jsAxisValue.coords[JSAxisValue.AXIS_HATXY].x) {
            if (jsAxisValue.coords[JSAxisValue.AXIS_HATXY].x == 0) {
                // A return to 0 releases whichever side was held; a previous reading of 1 means
                // RIGHT, anything else means LEFT.
                if (mLastAxis.coords[JSAxisValue.AXIS_HATXY].x != 1) {
                    actionType = MAPPING_ACTION_UP;
                } else {
                    keyCode = MAPPING_DPAD_RIGHT;
                    actionType = MAPPING_ACTION_UP;
                }
            } else if (jsAxisValue.coords[JSAxisValue.AXIS_HATXY].x == 1) {
                keyCode = MAPPING_DPAD_RIGHT;
                actionType = MAPPING_ACTION_DOWN;
            }

            mappingItem = null;
            // Takes the first DPAD item with this direction; without one, the change sends
            // nothing.
            for (MappingItem tmpItem : mMappingList) {
                if (tmpItem.eventType == MAPPING_TYPE_DPAD && tmpItem.keyCode == keyCode) {
                    mappingItem = tmpItem;
                    break;
                }
            }
            if (mappingItem != null) {
                sendActionDownUpEvent(actionType, mappingItem);
            }
        }

        //上下(v)
        actionType = MAPPING_ACTION_DOWN;
        // Vertical axis, same pattern: -1 is UP and 1 is DOWN, so 1 to 0 lifts DOWN and -1 to 0
        // lifts UP.
        keyCode = MAPPING_DPAD_UP;
        if (mLastAxis.coords[JSAxisValue.AXIS_HATXY].y != jsAxisValue.coords[JSAxisValue.AXIS_HATXY].y) {
            if (jsAxisValue.coords[JSAxisValue.AXIS_HATXY].y == 0) {
                if (mLastAxis.coords[JSAxisValue.AXIS_HATXY].y != 1) {
                    actionType = MAPPING_ACTION_UP;
                } else {
                    keyCode = MAPPING_DPAD_DOWN;
                    actionType = MAPPING_ACTION_UP;
                }
            } else if (jsAxisValue.coords[JSAxisValue.AXIS_HATXY].y == 1) {
                keyCode = MAPPING_DPAD_DOWN;
                actionType = MAPPING_ACTION_DOWN;
            }

            mappingItem = null;
            for (MappingItem tmpItem : mMappingList) {
                if (tmpItem.eventType == MAPPING_TYPE_DPAD && tmpItem.keyCode == keyCode) {
                    mappingItem = tmpItem;
                    break;
                }
            }
            if (mappingItem != null) {
                sendActionDownUpEvent(actionType, mappingItem);
            }
        }
    }

    /**
     * Reads <external storage root>/qcom/<package>/mapping.<name>.json, e.g. the name "pad" gives
     * mapping.pad.json. Returns null when the file does not exist or reading throws.
     */
    private String loadMappingFile(Context context, String mappingName) {
        InputStream stream = null;
        File file = new File(Environment.getExternalStorageDirectory().getPath()
                + "/qcom/" + context.getPackageName() + "/" + "mapping." + mappingName + ".json");
        if (!file.exists()) {
            return null;
        }

        try {
            stream = new FileInputStream(file);
            // The whole file goes into one buffer sized by the file length and is decoded as
            // UTF-8.
            int size = (int) file.length();
            byte[] buffer = new byte[size];
            int offset = 0;
            while (offset < size) {
                offset = stream.read(buffer, offset, size-offset);
            }
            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 加载指定名称的映射文件
     *
     * <p><b>映射文件(mapping.xxx.json)</b>格式示例如下：
     *
     * <pre>
     *     {
     *         "width": 1280,
     *         "height": 720,
     *         "mapping": [
     *         {
     *             "mapId":0,
     *             "desc":"方向键上",
     *             "eventType":1,
     *             "keyCode":0,
     *             "x":130,
     *             "y":215
     *         },
     *         {
     *             "mapId":1,
     *             "desc":"方向键下",
     *             "eventType":1,
     *             "keyCode":1,
     *             "x":130,
     *             "y":260
     *         },
     *         {
     *             "mapId":2,
     *             "desc":"方向键左",
     *             "eventType":1,
     *             "keyCode":2,
     *             "x":90,
     *             "y":240
     *         },
     *         {
     *             "mapId":3,
     *             "desc":"方向键右",
     *             "eventType":1,
     *             "keyCode":3,
     *             "x":175,
     *             "y":240
     *         },
     *
     *         {
     *             "mapId":21,
     *             "desc":"右摇杆",
     *             "eventType":0,
     *             "keyCode":1,
     *             "x":1040,
     *             "y":440,
     *             "radius":40
     *         },
     *         {
     *             "mapId":22,
     *             "desc":"左摇杆",
     *             "eventType":0,
     *             "keyCode":0,
     *             "x":210,
     *             "y":470,
     *             "radius":40
     *         },
     *         {
     *             "mapId":23,
     *             "desc":"左右扳机",
     *             "eventType":0,
     *             "keyCode":2,
     *             "x":240,
     *             "y":90
     *         },
     *
     *         {
     *             "mapId":32,
     *             "desc":"A键",
     *             "eventType":2,
     *             "keyCode":96,
     *             "x":1000,
     *             "y":280
     *         },
     *         {
     *             "mapId":33,
     *             "desc":"B键",
     *             "eventType":2,
     *             "keyCode":97,
     *             "x":1040,
     *             "y":240
     *         },
     *         {
     *             "mapId":30,
     *             "desc":"X键",
     *             "eventType":2,
     *             "keyCode":99,
     *             "x":950,
     *             "y":240
     *         },
     *         {
     *             "mapId":31,
     *             "desc":"Y键",
     *             "eventType":2,
     *             "keyCode":100,
     *             "x":990,
     *             "y":200
     *         },
     *         {
     *             "mapId":40,
     *             "desc":"STRAT键",
     *             "eventType":2,
     *             "keyCode":108,
     *             "x":815,
     *             "y":215
     *         },
     *         {
     *             "mapId":41,
     *             "desc":"BACK键",
     *             "eventType":2,
     *             "keyCode":109,
     *             "x":465,
     *             "y":215
     *         }
     *     ]
     * </pre>
     *
     * <p>参数说明：
     * "mapId"：映射ID
     * "desc"：按键名称
     * "eventType"：按键类型，0:摇杆或扳机（模拟触屏的滑动），1:方向键（模拟触屏点击），2:手柄动作键（模拟触屏点击）
     * "keyCode"：按键键值（eventType为0或1时为轴或方向编号）
     * "x","y"：对应触屏位置X,Y坐标
     * "moveAxis"：按下动作键后可移动触点的轴（仅动作键）
     * "radius"：移动半径，表示移动范围
     * </p>
     *
     * @param mappingName 映射文件名
     */
    public void loadMapping(final Context context, final String mappingName) {
        // Clearing under the lock lets a concurrent handler see either the old state or the empty
        // one. pointerMask is reset with pointers so the two stay in step.
        synchronized (this) {
            mMappingList.clear();
            mJSMotionEvent.pointers.clear();
            mJSMotionEvent.pointerMask = 0;
        }

        // Storage I/O and parsing run off the caller's thread; parseMapping takes the lock itself
        // when it fills the list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mappingStr = loadMappingFile(context, mappingName);
                if (TextUtils.isEmpty(mappingStr)) {
                }
                parseMapping(mappingStr);
            }
        }).start();
    }

    private synchronized void parseMapping(String mappingStr) {
        // Null or empty text leaves the list as loadMapping cleared it, so the handlers keep
        // returning false.
        if (mappingStr != null && mappingStr.length() > 0) {
            mMappingList.clear();

            try {
                JSONObject rootObj = new JSONObject(mappingStr);
                // Missing width or height falls back to 1280 by 720.
                mMappingWidth = rootObj.optInt("width", 1280);
                mMappingHeight = rootObj.optInt("height", 720);

                JSONArray mappingArray = rootObj.optJSONArray("mapping");
                if (mappingArray != null) {
                    JSONObject mappingObj;
                    for (int i=0; i<mappingArray.length(); i++) {
                        mappingObj = (JSONObject) mappingArray.opt(i);
                        if (mappingObj != null) {
                            MappingItem mappingItem = new MappingItem();
                            mappingItem.mapId = mappingObj.optInt("mapId", -1);
                            mappingItem.desc = mappingObj.optString("desc");
                            mappingItem.eventType = mappingObj.optInt("eventType", -1);
                            mappingItem.keyCode = mappingObj.optInt("keyCode", -1);
                            mappingItem.x = mappingObj.optInt("x", -1);
                            mappingItem.y = mappingObj.optInt("y", -1);
                            mappingItem.moveAxis = mappingObj.optInt("moveAxis", -1);
                            // moveAxis and radius are optional and can stay -1.
                            mappingItem.radius = mappingObj.optInt("radius", -1);

                            // mapId, eventType, keyCode, x and y are required; an item that lacks
                            // any of them, or sets one to -1, is dropped without a log. Duplicate
                            // mapIds are kept, and since fingers are matched by mapId, such items
                            // share one finger.
                            if (mappingItem.mapId == -1 || mappingItem.eventType == -1
                                    || mappingItem.keyCode == -1 || mappingItem.x == -1
                                    || mappingItem.y == -1) {
                                continue;
                            }
                            mMappingList.add(mappingItem);
                        }
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "gamepad mapping items:");
            for(MappingItem item : mMappingList) {
                Log.i(TAG, item.toString());
            }
        }
    }

    /**
     * 发送触屏点击事件即down事件和up事件
     *
     * @param actionType 事件类型，0为down事件，1为up事件
     * @param mappingItem 事件对应的映射项
     */
    private void sendActionDownUpEvent(int actionType, MappingItem mappingItem) {
        // DOWN puts a finger at the item's x and y only when the item has none yet, so repeated
        // key downs add no extra fingers. UP lifts the item's finger if it has one.
        if (mappingItem == null) {
            return;
        }
        JSPointer jsPointer;

        if (actionType == MAPPING_ACTION_DOWN) {
            if (mJSMotionEvent.getPointer(mappingItem.mapId) == null) {
                jsPointer = new JSPointer();//生成触屏点event
                jsPointer.pointerId = mJSMotionEvent.getIdlePointerId();
                // With all eight slots in use, the press is dropped and no event is sent.
                if (-1 == jsPointer.pointerId) {
                    return;
                }
                jsPointer.mapId = mappingItem.mapId;
                jsPointer.x = mappingItem.x;
                jsPointer.y = mappingItem.y;

                // The first finger gives ACTION_DOWN; any later one gives ACTION_POINTER_DOWN with
                // the id shifted into the index bits.
                if (mJSMotionEvent.pointers.size() == 0) {
                    mJSMotionEvent.action = MotionEvent.ACTION_DOWN;
                } else {
                    mJSMotionEvent.action = MotionEvent.ACTION_POINTER_DOWN | (jsPointer.pointerId << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                }
                // The finger is added before conversion, so the down event already contains it.
                mJSMotionEvent.addPointer(jsPointer);
                MotionEvent event = convertToMotionEvent(mJSMotionEvent);
                mCallback.onTouchMotionEvent(event, mMappingWidth, mMappingHeight);
            }
        } else if (actionType == MAPPING_ACTION_UP) {
            jsPointer = mJSMotionEvent.getPointer(mappingItem.mapId);
            if (jsPointer != null) {
                // The last finger gives ACTION_UP; otherwise ACTION_POINTER_UP carries the
                // finger's index, e.g. lifting id 3 while ids 0 and 3 are active gives index 1.
                if (mJSMotionEvent.pointers.size() == 1) {
                    mJSMotionEvent.action = MotionEvent.ACTION_UP;
                } else {
                    int pointerIndex = mJSMotionEvent.getPointerIndex(jsPointer.pointerId);
                    if (-1 == pointerIndex) {
                        return;
                    }
                    mJSMotionEvent.action = MotionEvent.ACTION_POINTER_UP | (pointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                }
                // The event is built while the finger is still present and the finger is removed
                // only after dispatch, because an up event must report the finger being lifted.
                MotionEvent event = convertToMotionEvent(mJSMotionEvent);
                mCallback.onTouchMotionEvent(event, mMappingWidth, mMappingHeight);
                mJSMotionEvent.removePointer(jsPointer.pointerId);
            }
        }
    }

    /**
     * 处理AXIS_XY、AXIS_ZRZ、AXIS_LTRIGGER、AXIS_RTRIGGER、AXIS_HAT轴事件
     *
     * @param keyEvent 轴事件结构体
     * @return 是否处理了该事件
     */
    public synchronized boolean handleAxisEvent(MotionEvent keyEvent) {
        // The source must equal SOURCE_JOYSTICK exactly; any other source value is returned
        // unhandled.
        if (mCallback == null || mMappingList.isEmpty() || keyEvent.getSource() != InputDevice.SOURCE_JOYSTICK) {
            return false;
        }

        mJSMotionEvent.downTime = keyEvent.getDownTime();
        mJSMotionEvent.eventTime = keyEvent.getEventTime();

        // Fresh snapshot of all eight axis values; mLastAxis still holds the previous ones.
        JSAxisValue axisValue = new JSAxisValue();

        axisValue.coords[JSAxisValue.AXIS_XY].x = keyEvent.getAxisValue(MotionEvent.AXIS_X);
        axisValue.coords[JSAxisValue.AXIS_XY].y = keyEvent.getAxisValue(MotionEvent.AXIS_Y);
        axisValue.coords[JSAxisValue.AXIS_ZRZ].x = keyEvent.getAxisValue(MotionEvent.AXIS_Z);
        axisValue.coords[JSAxisValue.AXIS_ZRZ].y = keyEvent.getAxisValue(MotionEvent.AXIS_RZ);
        axisValue.coords[JSAxisValue.AXIS_TRIGGER].x = keyEvent.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        axisValue.coords[JSAxisValue.AXIS_TRIGGER].y = keyEvent.getAxisValue(MotionEvent.AXIS_RTRIGGER);
        axisValue.coords[JSAxisValue.AXIS_HATXY].x = keyEvent.getAxisValue(MotionEvent.AXIS_HAT_X);
        axisValue.coords[JSAxisValue.AXIS_HATXY].y = keyEvent.getAxisValue(MotionEvent.AXIS_HAT_Y);

        boolean needSendEvent = false;
        // Maps the loop index to a group id, 0 to 3 in slot order, for comparison with keyCode and
        // moveAxis.
        int[] axisIds = {JSAxisValue.AXIS_XY, JSAxisValue.AXIS_ZRZ, JSAxisValue.AXIS_TRIGGER, JSAxisValue.AXIS_HATXY};
        for (int index=0; index<JSAxisValue.AXIS_MAX; index++) {
            // Only groups whose x or y changed since the last event are processed.
            if (mLastAxis.coords[index].x != axisValue.coords[index].x || mLastAxis.coords[index].y != axisValue.coords[index].y) {
                MappingItem mappingItem = null;
                for (MappingItem tmpItem : mMappingList) {
                    if (tmpItem.eventType == MAPPING_TYPE_AXIS && tmpItem.keyCode == axisIds[index]) {
                        mappingItem = tmpItem;
                        break;
                    }
                }

                if (mappingItem != null) {
                    JSPointer jsPointer = mJSMotionEvent.getPointer(mappingItem.mapId);
                    // The first change of a group only puts the finger down at the item's center;
                    // movement starts with the next change.
                    if (jsPointer == null) {
                        jsPointer = new JSPointer();

                        jsPointer.pointerId = mJSMotionEvent.getIdlePointerId();
                        if (-1 == jsPointer.pointerId) {
                            continue;
                        }
                        jsPointer.mapId = mappingItem.mapId;
                        jsPointer.x = mappingItem.x;
                        jsPointer.y = mappingItem.y;

                        if (mJSMotionEvent.pointers.size() == 0) {
                            mJSMotionEvent.action = MotionEvent.ACTION_DOWN;
                        } else {
                            mJSMotionEvent.action = MotionEvent.ACTION_POINTER_DOWN | (jsPointer.pointerId << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                        }
                        mJSMotionEvent.addPointer(jsPointer);
                        MotionEvent event = convertToMotionEvent(mJSMotionEvent);
                        mCallback.onTouchMotionEvent(event, mMappingWidth, mMappingHeight);
                    } else {
                        // Position is center plus radius times reading, truncated, e.g. x 210,
                        // radius 40 and reading 0.5 give 230, and a reading of -1 gives 170.
                        jsPointer.x = (int) (mappingItem.x + mappingItem.radius * axisValue.coords[index].x);
                        jsPointer.y = (int) (mappingItem.y + mappingItem.radius * axisValue.coords[index].y);
                        // A group back at rest (both components at the center value, or both zero
                        // as triggers and hat report) lifts the finger instead of moving it.
                        if (axisValue.coords[index].x == AXIS_CENTER_VALUE && axisValue.coords[index].y == AXIS_CENTER_VALUE
                                || axisValue.coords[index].x == 0 && axisValue.coords[index].y == 0) {
                            if (mJSMotionEvent.pointers.size() == 1) {
                                mJSMotionEvent.action = MotionEvent.ACTION_UP;
                            } else {
                                int pointerIndex = mJSMotionEvent.getPointerIndex(jsPointer.pointerId);
                                if (-1 == pointerIndex) {
                                    continue;
                                }
                                mJSMotionEvent.action = MotionEvent.ACTION_POINTER_UP | (pointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                            }

                            // Same order as in sendActionDownUpEvent: dispatch with the finger
                            // present, then remove it.
                            MotionEvent event = convertToMotionEvent(mJSMotionEvent);
                            mCallback.onTouchMotionEvent(event, mMappingWidth, mMappingHeight);
                            mJSMotionEvent.removePointer(jsPointer.pointerId);
                        } else {
                            // Moves are not sent per group; they are flagged and sent once after
                            // the loop, so several groups changing together produce one MOVE with
                            // all positions.
                            mJSMotionEvent.action = MotionEvent.ACTION_MOVE;
                            needSendEvent = true;
                        }
                    }
                } else {
                    // With no axis item for this group, any held button whose moveAxis names the
                    // group is dragged around its own center by the same formula; buttons that are
                    // not held are skipped.
                    for (MappingItem tmpItem : mMappingList) {
                        if (tmpItem.eventType == MAPPING_TYPE_KEYEVENT && tmpItem.moveAxis == axisIds[index]) {
                            JSPointer jsPointer = mJSMotionEvent.getPointer(tmpItem.mapId);
                            if (jsPointer != null) {
                                mJSMotionEvent.action = MotionEvent.ACTION_MOVE;
                                jsPointer.x = (int)(tmpItem.x + tmpItem.radius * axisValue.coords[index].x);
                                jsPointer.y = (int)(tmpItem.y + tmpItem.radius * axisValue.coords[index].y);
                                needSendEvent = true;
                            }
                        }
                    }
                }

            }
        }
        // The event uses the action set last in the loop.
        if (needSendEvent) {
            MotionEvent event = convertToMotionEvent(mJSMotionEvent);
            mCallback.onTouchMotionEvent(event, mMappingWidth, mMappingHeight);
        }

        // The hat runs after the sticks and before mLastAxis is updated, since handleHatXYEvent
        // compares against the previous hat values; swapping these two calls would make every hat
        // change invisible.
        handleHatXYEvent(axisValue);
        mLastAxis.updateValues(axisValue);
        // Once a mapping is loaded, any joystick event returns true, whether or not a touch was
        // sent.
        return true;
    }

    /**
     * 处理手柄的动作键事件
     * @param keyEvent 动作键事件结构体
     * @return 是否处理了该事件
     */
    public synchronized boolean handleGamepadKeyEvent(KeyEvent keyEvent) {
        if (mCallback == null || mMappingList.isEmpty()) {
            return false;
        }
        int keyCode = keyEvent.getKeyCode();
        // Keys that are not gamepad buttons go back to the caller unhandled.
        if (!KeyEvent.isGamepadButton(keyCode)) {
            return false;
        }
        mJSMotionEvent.downTime = keyEvent.getDownTime();
        mJSMotionEvent.eventTime = keyEvent.getEventTime();

        MappingItem mappingItem = null;
        for (MappingItem tmpItem : mMappingList) {
            if (tmpItem.keyCode == keyCode && tmpItem.eventType == MAPPING_TYPE_KEYEVENT) {
                mappingItem = tmpItem;
                break;
            }
        }
        // Gamepad buttons without a mapping item still report handled, so they are consumed.
        if (null == mappingItem) {
            return true;
        }
        int actionType;
        // Actions other than down and up, such as ACTION_MULTIPLE, send nothing but are still
        // consumed.
        switch (keyEvent.getAction()) {
            case KeyEvent.ACTION_UP:
                actionType = MAPPING_ACTION_UP;
                break;
            case KeyEvent.ACTION_DOWN:
                actionType = MAPPING_ACTION_DOWN;
                break;
            default:
                return true;
        }

        sendActionDownUpEvent(actionType, mappingItem);
        return true;
    }

    /**
     * Clears items and fingers under the lock so later handler calls return false; fingers still
     * down get no up event.
     */
    public void release() {
        synchronized (this) {
            mMappingList.clear();
            mJSMotionEvent.pointers.clear();
        }
    }
}
