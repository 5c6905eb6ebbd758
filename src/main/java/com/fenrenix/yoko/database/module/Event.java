/*
 * Defines the Realm-stored record for one calendar event: its time range, recurrence settings,
 * guest permissions and sync bookkeeping, held as boxed values that may be null unless marked
 * @Required. An instance is either managed by Realm or a plain object built with new, and the copy
 * constructor turns any Event into a standalone copy by reading each value through its getter.
 * Apart from that constructor, every method is a plain getter or setter with no checks, so any
 * limits on the values are left to the callers.
 */
package com.fenrenix.yoko.database.module;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.Date;

public class Event extends RealmObject implements Serializable {
    /**
     * Primary key; every event built with new starts at 0, so a caller must give each event a
     * distinct localId before storing it, because Realm holds only one object per primary key
     * value.
     */
    @PrimaryKey
    private long localId = 0;
    private String id;
    private Boolean anyoneCanAddSelf;
    private String color;
    @Required
    private Date timeBegin;
    @Required
    private Date timeEnd;
    private String description;
    private String etag;
    private Boolean guestCanInviteOthers;
    private Boolean guestCanModify;
    private Boolean guestCanSeeOtherGuests;
    private String htmlLink;
    @Required
    private String icalUid;
    private Boolean isWholeDayEvent;
    private String location;
    /**
     * These initialisers give locked, privateCopy, status, sync_block and visibility their
     * starting values only for events made with new; the copy constructor replaces them with the
     * source's values, null included.
     */
    private Boolean locked = false;
    private Boolean privateCopy = false;
    private String property;
    private String reminders;
    private Integer repeatCount;
    private Date repeatDateEnd;
    private Date repeatDateStart;
    private Integer repeatFreq;
    private Integer repeatInterval;
    private Long repeatValue;
    private String repeatExDate;
    private String repeatRDate;
    private Integer sequence;
    private Integer status = 1;
    private String summary;
    private String timezone;
    private Boolean transparency;
    private Integer type;
    @Required
    private Long updateTime;
    private Long version;
    private Integer sync_block = 0;
    private Integer visibility = 0;
    @Required
    private Long createTime;
    // Not persisted by Realm
    @Ignore
    private boolean isLocalEvent = false;
    /**
     * Links the event to a calendar by its local id; a null here makes Realm refuse the write.
     */
    @Required
    private Long localCalendarId;


    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    /**
     * Realm needs this public no-argument constructor to create instances; every field starts at
     * its initialiser or at null.
     */
    public Event() {
    }

    /**
     * Reads each value through the source's getters, so it works whether or not event is managed,
     * and the new object is not managed by Realm, so editing it changes nothing stored. Dates and
     * other references are taken as returned and are not cloned. A null event throws
     * NullPointerException at the first getter.
     */
    public Event(Event event) {
        this.localId = event.getLocalId();
        this.id = event.getId();
        this.anyoneCanAddSelf = event.getAnyoneCanAddSelf();
        this.color = event.getColor();
        this.timeBegin = event.getTimeBegin();
        this.timeEnd = event.getTimeEnd();
        this.description = event.getDescription();
        this.etag = event.getEtag();
        this.guestCanInviteOthers = event.getGuestCanInviteOthers();
        this.guestCanModify = event.getGuestCanModify();
        this.guestCanSeeOtherGuests = event.getGuestCanSeeOtherGuests();
        this.htmlLink = event.getHtmlLink();
        this.icalUid = event.getIcalUid();
        this.isWholeDayEvent = event.getIsWholeDayEvent();
        this.location = event.getLocation();
        this.locked = event.getLocked();
        this.privateCopy = event.getPrivateCopy();
        this.property = event.getProperty();
        this.reminders = event.getReminders();
        this.repeatCount = event.getRepeatCount();
        this.repeatDateEnd = event.getRepeatDateEnd();
        this.repeatDateStart = event.getRepeatDateStart();
        this.repeatFreq = event.getRepeatFreq();
        this.repeatInterval = event.getRepeatInterval();
        this.repeatValue = event.getRepeatValue();
        this.repeatExDate = event.getRepeatExDate();
        this.repeatRDate = event.getRepeatRDate();
        this.sequence = event.getSequence();
        this.status = event.getStatus();
        this.summary = event.getSummary();
        this.timezone = event.getTimezone();
        this.transparency = event.getTransparency();
        this.type = event.getType();
        this.updateTime = event.getUpdateTime();
        this.version = event.getVersion();
        this.visibility = event.getVisibility();
        this.createTime = event.getCreateTime();
        this.localCalendarId = event.getLocalCalendarId();

        // isLocalEvent is @Ignore, so it is copied from the Java object only; an event read back
        // from Realm carries the default false.
        this.isLocalEvent = event.isLocalEvent();
        this.sync_block = event.getSync_block();

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Like each Boolean field without an initialiser, this may return null, so unboxing it
     * straight into a boolean can throw NullPointerException.
     */
    public Boolean getAnyoneCanAddSelf() {
        return anyoneCanAddSelf;
    }

    public void setAnyoneCanAddSelf(Boolean anyoneCanAddSelf) {
        this.anyoneCanAddSelf = anyoneCanAddSelf;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Date getTimeBegin() {
        return timeBegin;
    }

    public void setTimeBegin(Date timeBegin) {
        this.timeBegin = timeBegin;
    }

    public Date getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(Date timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }


    public Boolean getGuestCanInviteOthers() {
        return guestCanInviteOthers;
    }

    public void setGuestCanInviteOthers(Boolean guestCanInviteOthers) {
        this.guestCanInviteOthers = guestCanInviteOthers;
    }

    public Boolean getGuestCanModify() {
        return guestCanModify;
    }

    public void setGuestCanModify(Boolean guestCanModify) {
        this.guestCanModify = guestCanModify;
    }

    public Boolean getGuestCanSeeOtherGuests() {
        return guestCanSeeOtherGuests;
    }

    public void setGuestCanSeeOtherGuests(Boolean guestCanSeeOtherGuests) {
        this.guestCanSeeOtherGuests = guestCanSeeOtherGuests;
    }

    public String getHtmlLink() {
        return htmlLink;
    }

    public void setHtmlLink(String htmlLink) {
        this.htmlLink = htmlLink;
    }

    public String getIcalUid() {
        return icalUid;
    }

    public void setIcalUid(String icalUid) {
        this.icalUid = icalUid;
    }

    public Boolean getIsWholeDayEvent() {
        return isWholeDayEvent;
    }

    public void setIsWholeDayEvent(Boolean isWholeDayEvent) {
        this.isWholeDayEvent = isWholeDayEvent;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Starts as false for new events but can still be set to null, because the field is a boxed
     * Boolean.
     */
    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public Boolean getPrivateCopy() {
        return privateCopy;
    }

    public void setPrivateCopy(Boolean privateCopy) {
        this.privateCopy = privateCopy;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getReminders() {
        return reminders;
    }

    public void setReminders(String reminders) {
        this.reminders = reminders;
    }

    public Integer getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(Integer repeatCount) {
        this.repeatCount = repeatCount;
    }

    public Date getRepeatDateEnd() {
        return repeatDateEnd;
    }

    public void setRepeatDateEnd(Date repeatDateEnd) {
        this.repeatDateEnd = repeatDateEnd;
    }

    public Date getRepeatDateStart() {
        return repeatDateStart;
    }

    public void setRepeatDateStart(Date repeatDateStart) {
        this.repeatDateStart = repeatDateStart;
    }

    public Integer getRepeatFreq() {
        return repeatFreq;
    }

    public void setRepeatFreq(Integer repeatFreq) {
        this.repeatFreq = repeatFreq;
    }

    public Integer getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(Integer repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public Long getRepeatValue() {
        return repeatValue;
    }

    public void setRepeatValue(Long repeatValue) {
        this.repeatValue = repeatValue;
    }

    public String getRepeatExDate() {
        return repeatExDate;
    }

    public void setRepeatExDate(String repeatExDate) {
        this.repeatExDate = repeatExDate;
    }

    public String getRepeatRDate() {
        return repeatRDate;
    }

    public void setRepeatRDate(String repeatRDate) {
        this.repeatRDate = repeatRDate;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Boolean getTransparency() {
        return transparency;
    }

    public void setTransparency(Boolean transparency) {
        this.transparency = transparency;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    /**
     * The value is stored exactly as given and is never stamped automatically, so callers must
     * supply the time themselves.
     */
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    /**
     * Changes only the in-memory flag, which Realm never stores, so the value is lost when the
     * event is reloaded.
     */
    public void setIsLocalEvent(boolean isLocalEvent) {
        this.isLocalEvent = isLocalEvent;
    }

    public boolean isLocalEvent() {
        return this.isLocalEvent;
    }

    public void setSync_block(Integer sync_block) {
        this.sync_block = sync_block;
    }

    public Integer getSync_block() {
        return sync_block;
    }

    public void setLocalCalendarId(Long localCalendarId) {
        this.localCalendarId = localCalendarId;
    }

    public Long getLocalCalendarId() {
        return localCalendarId;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
