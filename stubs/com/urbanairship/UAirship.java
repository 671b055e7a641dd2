// Stand-in for the Urban Airship push SDK: the device's push switch and its tags, kept in memory,
// which is what decides which pushes reach this device.
package com.urbanairship;

import java.util.HashSet;
import java.util.Set;

public class UAirship {
    private static final UAirship INSTANCE = new UAirship();
    private final PushManager pushManager = new PushManager();

    /**
     * Ready at once here; the real shared() waits for takeOff and throws if takeOff was never
     * called.
     */
    public static UAirship shared() {
        return INSTANCE;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public static class PushManager {
        private boolean userNotificationsEnabled;
        private final Set<String> tags = new HashSet<>();

        public void setUserNotificationsEnabled(boolean enabled) {
            userNotificationsEnabled = enabled;
        }

        public boolean getUserNotificationsEnabled() {
            return userNotificationsEnabled;
        }

        public Set<String> getTags() {
            return new HashSet<>(tags);
        }

        public TagEditor editTags() {
            return new TagEditor();
        }

        /** Collects changes; apply() makes them take effect together. */
        public class TagEditor {
            private final Set<String> toAdd = new HashSet<>();
            private final Set<String> toRemove = new HashSet<>();

            public TagEditor addTag(String tag) {
                toAdd.add(tag);
                toRemove.remove(tag);
                return this;
            }

            public TagEditor removeTag(String tag) {
                toRemove.add(tag);
                toAdd.remove(tag);
                return this;
            }

            public void apply() {
                tags.removeAll(toRemove);
                tags.addAll(toAdd);
            }
        }
    }
}
