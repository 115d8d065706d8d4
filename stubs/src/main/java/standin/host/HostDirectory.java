// Stand-in of the host platform's directory: its users, groups and objects, read from a JSON file; not the real thing.
package standin.host;

import com.google.gson.Gson;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.UserProfile;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

/**
 * All users, groups, keys and objects stay in memory as the JSON gave them and are never saved,
 * unlike the host, which keeps them in its own store. A later read swaps the whole set for every
 * caller at once.
 */
public class HostDirectory {
    public static final String DEFAULT_RESOURCE = "/host-directory.json";
    private static volatile HostDirectory current;

    public List<HostUser> users = new ArrayList<>();
    public List<HostGroup> groups = new ArrayList<>();
    /** API key -> service account username. */
    public Map<String, String> apiKeys = new LinkedHashMap<>();
    /** Connected system uuid -> its properties (type, apiKey, integrations ...). */
    public Map<String, Map<String, Object>> connectedSystems = new LinkedHashMap<>();
    public List<ProcessModelData> processModels = new ArrayList<>();
    public List<RuleData> rules = new ArrayList<>();
    public List<RecordTypeData> recordTypes = new ArrayList<>();
    public List<FolderData> folders = new ArrayList<>();

    public static class HostUser extends UserProfile {
        public String password;
        public String locale = "en_US";
        public String timeZone = "GMT";
        public Map<String, Object> settings = new LinkedHashMap<>();

        public Locale locale() {
            return Locale.forLanguageTag(locale.replace('_', '-'));
        }

        public TimeZone timeZone() {
            return TimeZone.getTimeZone(timeZone);
        }

        public boolean isActive() {
            return status == STATUS_ACTIVE;
        }
    }

    public static class HostGroup extends Group {
        /** username -> role (GroupService.USER_ROLE_MEMBER or USER_ROLE_ADMINISTRATOR). */
        public Map<String, Integer> members = new LinkedHashMap<>();
        /** ids of the groups that are members of this group. */
        public List<Long> memberGroups = new ArrayList<>();
    }

    public static class VariableData {
        public String name;
        public String type;
        public boolean parameter;
        public boolean required;
    }

    public static class ProcessModelData {
        public Long id;
        public String uuid;
        public String name;
        public List<VariableData> variables = new ArrayList<>();
    }

    public static class RuleData {
        public Long id;
        public String uuid;
        public String name;
        public String definition;
        public List<VariableData> parameters = new ArrayList<>();
    }

    public static class RecordTypeData {
        public Long id;
        public String qualifiedName;
        public String name;
        public List<VariableData> fields = new ArrayList<>();
    }

    public static class FolderData {
        public Long id;
        public String uuid;
        public String name;
    }

    public static HostDirectory load(String resource) {
        try (InputStream in = HostDirectory.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("No host data at " + resource);
            }
            return read(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static HostDirectory read(Reader reader) {
        HostDirectory directory = new Gson().fromJson(reader, HostDirectory.class);
        current = directory;
        return directory;
    }

    /** The host data read last; the default file when none was read yet. */
    public static HostDirectory get() {
        HostDirectory directory = current;
        return directory != null ? directory : load(DEFAULT_RESOURCE);
    }

    public Optional<HostUser> user(String username) {
        return users.stream().filter(u -> u.getUsername().equalsIgnoreCase(username)).findFirst();
    }

    public Optional<HostUser> userByUuid(String uuid) {
        return users.stream().filter(u -> u.getUuid().equals(uuid)).findFirst();
    }

    public Optional<HostGroup> group(Long id) {
        return groups.stream().filter(g -> g.getId().equals(id)).findFirst();
    }

    public Optional<HostGroup> groupByUuid(String uuid) {
        return groups.stream().filter(g -> g.getUuid().equals(uuid)).findFirst();
    }

    /** Whether the user is in the group, directly or through a member group. */
    public boolean isMember(String username, Long groupId) {
        return isMember(username, groupId, new ArrayList<>());
    }

    private boolean isMember(String username, Long groupId, List<Long> seen) {
        if (seen.contains(groupId)) {
            return false;
        }
        seen.add(groupId);
        HostGroup group = group(groupId).orElse(null);
        if (group == null) {
            return false;
        }
        if (group.members.keySet().stream().anyMatch(m -> m.equalsIgnoreCase(username))) {
            return true;
        }
        return group.memberGroups.stream().anyMatch(id -> isMember(username, id, seen));
    }

    public List<HostUser> usersInOrder() {
        List<HostUser> sorted = new ArrayList<>(users);
        sorted.sort((a, b) -> a.getId().compareTo(b.getId()));
        return Collections.unmodifiableList(sorted);
    }
}
