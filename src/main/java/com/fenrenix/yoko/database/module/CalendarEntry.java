/*
 * Realm model for one calendar entry. localId is the primary key, and the controllers treat 0 as
 * the mark of an entry not yet stored. createTime and updateTime are @Required, so Realm refuses
 * to save an entry with either left null. The copy constructor reads every field, localId
 * included, into a new unmanaged instance. That copy can be edited and passed back to update under
 * the same key.
 */
package com.fenrenix.yoko.database.module;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class CalendarEntry extends RealmObject {

    /**
     * Starts at 0; the controllers allow add only while it is 0 and update only once it is not.
     */
    @PrimaryKey
    private long localId = 0;

    /**
     * Null by default, and unlike localId it is not the primary key.
     */
    private String id = null;

    @Required private Long createTime;

    private Boolean deleted = false;
    private String accessRole;
    private String color;
    private String defaultReminders;
    private String description;
    private String etag;
    /**
     * Unlike deleted, primary and selected, hidden has no default and stays null until set.
     */
    private Boolean hidden;
    private Boolean primary = false;
    private String location;
    private String notificationSettings;
    private Boolean selected = false;

    private String summary;
    private String summaryOverride;
    private String timezone;
    @Required private Long updateTime;

    /**
     * Nullable with no default, so a new entry has a null version.
     */
    private Long version;

    /**
     * Also written by the controller overloads that take a calendarId argument.
     */
    private String calendarId;

    /**
     * Defaults to 0.
     */
    private Integer sync_block = 0;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    /**
     * Realm needs a public no-argument constructor to create instances; a new entry starts with
     * the field defaults above, including localId 0.
     */
    public CalendarEntry( ) {
    }

    /**
     * Reads each field through the source's getters, so a managed source yields a standalone copy.
     * The copy keeps the source's localId, which is what update requires; sync_block, calendarId
     * and both timestamps are copied too.
     */
    public CalendarEntry(CalendarEntry source) {

        this.localId = source.getLocalId();
        this.id = source.getId();
        this.accessRole  = source.getAccessRole();
        this.color = source.getColor() ;
        this.defaultReminders = source.getDefaultReminders();
        this.deleted = source.getDeleted();
        this.description = source.getDescription();
        this.createTime = source.getCreateTime();
        this.etag = source.getEtag();
        this.hidden = source.getHidden();
        this.primary = source.getPrimary();
        this.location = source.getLocation();
        this.notificationSettings =source.getNotificationSettings();
        this.selected = source.getSelected();
        this.summary = source.getSummary();
        this.summaryOverride = source.getSummaryOverride();
        this.timezone = source.getTimezone();
        this.updateTime = source.getUpdateTime();
        this.version = source.getVersion();
        this.calendarId = source.getCalendarId();
        this.sync_block = source.getSync_block();
    }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getAccessRole() {
        return accessRole;
    }

    public void setAccessRole(String accessRole) {
        this.accessRole = accessRole;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDefaultReminders() {
        return defaultReminders;
    }

    public void setDefaultReminders(String defaultReminders) {
        this.defaultReminders = defaultReminders;
    }


    /**
     * Can return null if setDeleted(null) was called, so unboxing the result needs a null check.
     */
    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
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

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Boolean getPrimary() {
        return primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNotificationSettings() {
        return notificationSettings;
    }

    public void setNotificationSettings(String notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummaryOverride() {
        return summaryOverride;
    }

    public void setSummaryOverride(String summaryOverride) {
        this.summaryOverride = summaryOverride;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    /**
     * No null check here: passing null replaces the default 0.
     */
    public void setSync_block(Integer sync_block) {
        this.sync_block = sync_block;
    }

    public Integer getSync_block() {
        return sync_block;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
