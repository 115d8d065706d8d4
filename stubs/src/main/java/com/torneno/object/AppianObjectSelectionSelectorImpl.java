// Stand-in of the host platform's selection of the host's objects by criteria, not the real thing.
package com.torneno.object;

import com.torneno.common.query.Criteria;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.object.selector.SelectContext;
import com.torneno.object.selector.SelectType;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.type.AppianTypeLong;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import standin.host.HostDirectory;

public class AppianObjectSelectionSelectorImpl implements AppianObjectSelection {
    private final Criteria criteria;
    private final SelectContext context;
    private final SelectType[] select;

    public AppianObjectSelectionSelectorImpl(Criteria criteria, SelectContext context, SelectType[] select) {
        this.criteria = criteria;
        this.context = context;
        this.select = select;
    }

    /** The objects of the selected types that meet the criteria, sorted, then paged (start index from 1; batch size -1: all). */
    @Override
    public ResultPage getDictionaries(PagingInfo pagingInfo, ObjectPropertyName[] properties) {
        List<Map<String, Object>> found = Arrays.stream(select).flatMap(s -> objects(s.getObjectType()).stream())
            .filter(criteria::matches).collect(Collectors.toList());
        for (SortInfo sort : pagingInfo.getSort()) {
            Comparator<Map<String, Object>> order = Comparator.comparing(o -> String.valueOf(o.get(sort.getField())), String.CASE_INSENSITIVE_ORDER);
            found.sort(sort.isAscending() ? order : order.reversed());
        }
        return new ResultPage(found.stream().skip(Math.max(0, pagingInfo.getStartIndex() - 1))
            .limit(pagingInfo.getBatchSize() < 0 ? Long.MAX_VALUE : pagingInfo.getBatchSize())
            .map(o -> dictionary(o, properties)).toArray(Dictionary[]::new), found.size());
    }

    private static Dictionary dictionary(Map<String, Object> object, ObjectPropertyName[] properties) {
        Map<String, Value<?>> entries = new LinkedHashMap<>();
        for (ObjectPropertyName property : properties) {
            Object value = object.get(property.getExpressionName());
            entries.put(property.getExpressionName(), value instanceof Long ? Type.INTEGER.valueOf(((Long) value).intValue())
                : Type.STRING.valueOf(value == null ? null : String.valueOf(value)));
        }
        return new Dictionary(entries);
    }

    /** The host's objects of one type, each as its properties; flags the host data has no field for take the host's usual values. */
    private List<Map<String, Object>> objects(Long type) {
        HostDirectory host = HostDirectory.get();
        List<Map<String, Object>> objects = new ArrayList<>();
        if (AppianTypeLong.PROCESS_MODEL.equals(type)) {
            host.processModels.forEach(m -> objects.add(object(type, m.id, m.uuid, m.name, "isGlobal", true, "isCurrentVersion", true)));
        } else if (AppianTypeLong.CONTENT_FREEFORM_RULE.equals(type)) {
            host.rules.forEach(r -> objects.add(object(type, r.id, r.uuid, r.name, "isSystemRule", false, "isCurrentVersion", true)));
        } else if (AppianTypeLong.FOLDER.equals(type)) {
            host.folders.forEach(f -> objects.add(object(type, f.id, f.uuid, f.name,
                "isInCommunityRoot", true, "canEdit", true, "isInDefaultCommunity", false)));
        } else if (AppianTypeLong.DATATYPE.equals(type)) {
            List<Type<?>> types = new ArrayList<>(Arrays.asList(Type.STRING, Type.INTEGER, Type.DOUBLE, Type.BOOLEAN, Type.DATE,
                Type.TIMESTAMP, Type.USERNAME, Type.DICTIONARY, Type.MAP, Type.VARIANT));
            host.recordTypes.forEach(r -> types.add(Type.getType(r.qualifiedName)));
            Locale locale = context.getScriptContext().getSession().getLocale();
            for (Type<?> t : types) {
                for (Type<?> u : Arrays.asList(t, t.listOf())) {
                    objects.add(object(type, u.getTypeId(), u.getQNameAsString(), u.getDatatype().getLocalizedName(locale), "isListType",
                        u.isListType(), "deactivated", false, "hidden", false, "visible", true, "isRecordType", u.isRecordType()));
                }
            }
        }
        return objects;
    }

    private static Map<String, Object> object(Long type, Long id, String uuid, String name, Object... flags) {
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("typeId", type);
        object.put("id", id);
        object.put("uuid", uuid);
        object.put("name", name);
        for (int i = 0; i < flags.length; i += 2) {
            object.put((String) flags[i], flags[i + 1]);
        }
        return object;
    }
}
