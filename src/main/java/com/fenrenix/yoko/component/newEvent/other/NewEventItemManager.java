/*
 * Keeps the new-event item views in one ordered list, where each item's index is its position, and
 * places them in the target layout. It tracks which item has focus by that index. Each item gets a
 * listener that switches focus and opens or closes it in the layout. Values move between items and
 * an Event through reflection: each item reports field names, and values are read or written at
 * the matching array index. setEvent fills the items from an existing event and keeps an Event
 * built from it, so a later getResultEvent writes onto that object instead of a fresh one.
 */
package com.fenrenix.yoko.component.newEvent.other;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.fenrenix.yoko.component.calendar.Interface.NewEventItemListener;
import com.fenrenix.yoko.component.newEvent.view.NETimeItem;
import com.fenrenix.yoko.component.newEvent.view.NewEventBaseView;
import com.fenrenix.yoko.component.newEvent.view.NewEventLinearLayout;
import com.fenrenix.yoko.database.module.Event;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

//此类负责管理内部的NewEventItem（Base Class）,控制重要的操作
public class NewEventItemManager {
    /**
     * Position in this list equals the index each item was given, and focusNum and hideItem's pos
     * both index into it.
     */
    private ArrayList<NewEventBaseView> registeredItems;
    private NewEventLinearLayout aimViewGroup;
    /**
     * Shared by every manager instance and increased on each add; nothing in this class reads it.
     */
    public static int lastIndex = 0;
    public static final int FocusNull = -1;  //若当前焦点为该值，则表示无焦点
    private static final String NO_SUMMARY_MESSAGE = "请输入事件内容~";
    /**
     * Index into registeredItems of the focused item, or FocusNull when none is focused.
     */
    private int focusNum = FocusNull;
    private View mTitleLine;
    /**
     * Taken from the layout and given focus in closeCurItem, which pulls focus away from whatever
     * item was being edited.
     */
    private View focusHolder;
    /**
     * Null until setEvent runs; when set, isUpdateEvent is true and getResultEvent writes onto it.
     */
    private Event extraEventInfo;
    public NewEventItemManager(NewEventLinearLayout aimViewGroup,View titleLine){
        registeredItems = new ArrayList<>();
        extraEventInfo = null;
        this.aimViewGroup = aimViewGroup;
        mTitleLine = titleLine;
        focusHolder = aimViewGroup.getFocusHolder();
    }

    //添加item到layout和list中，并设置其时间监听器
    public void addNewEventItem(NewEventBaseView item) {
        // Size before the add equals the slot the item gets at registeredItems.add below, so the
        // listener's index lookups stay valid as long as items are only appended.
        item.setIndex(registeredItems.size()); //设置item在list中的下标
        item.setTitleLine(mTitleLine);
        item.setNewEventItemListener(new NewEventItemListener() {
            @Override
            public void onFocus(int num) {
                // Example: focusNum 1, onFocus(3) releases item 1, focuses item 3 and stores 3. A
                // repeat onFocus(3) skips both steps but still reopens the item in the layout.
                if(num != focusNum){
                    if(focusNum != FocusNull)
                        registeredItems.get(focusNum).releaseFocus();
                    registeredItems.get(num).focusItem();
                    focusNum = num;
                }
                aimViewGroup.openItem(num);
            }
            @Override
            public void releaseFocus() {
               closeCurItem();
            }
        });
        aimViewGroup.addView(item);
        registeredItems.add(item);
        lastIndex++;
    }

    //显示所有不可见item
    public void showAllHiddenView() {
        // Anything not VISIBLE (INVISIBLE or GONE) is passed to the layout's showItem.
        for (int i = 0; i < registeredItems.size(); i++) {
            if (registeredItems.get(i).getVisibility() != View.VISIBLE) {
                aimViewGroup.showItem(registeredItems.get(i));
            }
        }
    }

    //隐藏item，may not use anim
    public void hideItem(int pos, boolean mayAnim){
        // The animated path goes through the layout; otherwise the item is set to GONE at once.
        // pos must be a valid list index.
        if(mayAnim)
            aimViewGroup.hideItem(registeredItems.get(pos));
        else
            registeredItems.get(pos).setVisibility(View.GONE);
    }

    //获得item总数
    public int getViewCount() {
        return registeredItems.size();
    }

    //作为事件初始化事件，获得NewEventItem中的各项属性值，设置为事件
    public Event getResultEvent() {
        Event resultEvent;
        // Reusing the stored event keeps fields no item covers, such as identifiers, at their
        // setEvent values. Repeated calls return and mutate the same object.
        if(extraEventInfo != null){
            resultEvent = extraEventInfo;
        }else {
            resultEvent = new Event();
        }
        Class<?> eventClass = Event.class;
        for (NewEventBaseView nwView : registeredItems) {
            // Items without property names add nothing to the event.
            if(nwView.getPropName() == null) continue;
            for(int i = 0;i < nwView.getPropName().length;i++){
                try {
                    // Name i is paired with result i, so an item's getResult must be at least as
                    // long as its getPropName. An unknown name only prints a stack trace and the
                    // loop goes on; a value the field's type can't take makes Field.set throw
                    // IllegalArgumentException, which is not caught here.
                    Field prop = eventClass.getDeclaredField(nwView.getPropName()[i]);
                    prop.setAccessible(true);
                    prop.set(resultEvent,nwView.getResult()[i]);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
        return resultEvent;
    }

    /**
     * Only the first NETimeItem found is used, and nothing happens if there is none. Start and end
     * both get startDate, the flag at slot 8 marks a whole-day event, and the other slots stay
     * null. The item must report at least nine property names.
     */
    public void setDateLong(long startDate){
        NETimeItem timeItem = null;
        for(NewEventBaseView node:registeredItems)
            if(node instanceof NETimeItem) {
                timeItem = (NETimeItem) node;
                break;
            }
                if(timeItem != null) {
                    Object[] datas = new Object[timeItem.getPropName().length];
                    datas[0] = new Date(startDate);
                    datas[1] = new Date(startDate);
                    datas[8] = true;//isWholeDayEvent
                    timeItem.setData(datas);
                }
        }

    /**
     * Same as the one-argument form, but the end comes from endDate and slot 8 is false, so the
     * event is not whole-day.
     */
    public void setDateLong(long startDate,long endDate){
        NETimeItem timeItem = null;
        for(NewEventBaseView node:registeredItems)
            if(node instanceof NETimeItem) {
                timeItem = (NETimeItem) node;
                break;
            }
        if(timeItem != null) {
            Object[] datas = new Object[timeItem.getPropName().length];
            datas[0] = new Date(startDate);
            datas[1] = new Date(endDate);
            datas[8] = false;//isWholeDayEvent
            timeItem.setData(datas);
        }
    }

    public void setEvent(Event event){
        Class<?> eventClass = Event.class;
        extraEventInfo = new Event(event);
        for (NewEventBaseView nwView : registeredItems) {
            if(nwView.getPropName() == null) continue;
            // Each item gets an array as long as its names. A slot whose field lookup fails stays
            // null, and the array is still passed to setData.
            Object[] datas = new Object[nwView.getPropName().length];
            for(int i = 0;i < nwView.getPropName().length;i++){
                try {
                    Field prop = eventClass.getDeclaredField(nwView.getPropName()[i]);
                    prop.setAccessible(true);
                    datas[i] = prop.get(event);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            nwView.setData(datas);
        }
    }

    //关闭当前打开的Item（释放焦点）
    public void closeCurItem(){
        // Focus moves to the holder before the item is released, so its edit field is no longer
        // focused when releaseFocus runs.
        focusHolder.requestFocus();
        if(focusNum != FocusNull){
            registeredItems.get(focusNum).releaseFocus();
            focusNum = FocusNull;
        }
        aimViewGroup.closeItem();
    }

    //get the current open item
    public int getCurOpenItem(){
        return focusNum;
    }


    public boolean checkEventLegal(Event event){
        return checkEventLegal(event,null);
    }

    /**
     * A non-empty summary is the only rule checked. With a null context the failure is silent,
     * with no toast.
     */
    public boolean checkEventLegal(Event event,Context context){
        if(event.getSummary() == null || event.getSummary().isEmpty()){
            if(context != null)
                Toast.makeText(context,NO_SUMMARY_MESSAGE,Toast.LENGTH_SHORT).show();
            return false;
        }else
            return true;
    }

    /**
     * True once setEvent has stored an event.
     */
    public boolean isUpdateEvent(){
        return extraEventInfo != null;
    }
}
