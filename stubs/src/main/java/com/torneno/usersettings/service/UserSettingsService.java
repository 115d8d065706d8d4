// Stand-in of the host platform's user settings service, not the real thing.
package com.torneno.usersettings.service;

public interface UserSettingsService {
    boolean getBooleanUserSetting(String username, String settingKey, boolean defaultValue);
}
