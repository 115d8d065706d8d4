/*
 * Builds a search Criteria for one of four object types by ANDing a free-text match on the search
 * phrase with filters specific to that type. A single public method picks the branch by comparing
 * the type id with the PROCESS_MODEL, CONTENT_FREEFORM_RULE, FOLDER and DATATYPE constants. Any
 * other id, including null, ends in an RpaServletException. Boolean operands are built once per
 * instance and reused by every branch.
 */
package com.torneno.rpa.handler.user;

import com.torneno.common.query.Criteria;
import com.torneno.common.query.FilterOperator;
import com.torneno.common.query.GenericQuery.GenericBuilder;
import com.torneno.common.query.QueryBuilderTools.SearchOp;
import com.torneno.common.query.TypedValueQuery.TypedValueBuilder;
import com.torneno.common.query.TypedValueQuery.TypedValueBuilder.FilterOpExpr;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

public class CriteriaGenerator {

	/**
	 * Names of the fields that the filters compare against; HIDDEN and UUID are public, so other
	 * classes can refer to them as well.
	 */
	private static final String TYPE_ID = "typeId";
	private static final String IS_GLOBAL = "isGlobal";
	private static final String IS_CURRENT_VERSION = "isCurrentVersion";
	private static final String IS_SYSTEM_RULE = "isSystemRule";
	private static final String IS_IN_COMMUNITY_ROOT = "isInCommunityRoot";
	private static final String CAN_EDIT = "canEdit";
	private static final String IS_IN_DEFAULT_COMMUNITY = "isInDefaultCommunity";
	private static final String IS_LIST_TYPE = "isListType";
	private static final String DEACTIVATED = "deactivated";
	private static final String VISIBLE = "visible";
	private static final String IS_RECORD_TYPE = "isRecordType";
	public static final String HIDDEN = "hidden";
	public static final String UUID = "uuid";

	/**
	 * Boolean operands built once per instance and reused by every filter instead of being
	 * converted on each call.
	 */
	private final TypedValue TRUE_TV = Value.TRUE.toTypedValue();
	private final TypedValue FALSE_TV = Value.FALSE.toTypedValue();

	/**
	 * Because each branch uses the constant's equals on the argument, a null type matches no
	 * branch and reaches the final throw rather than failing with a NullPointerException.
	 */
	public Criteria generateSearchCriteria(final String searchPhrase, final Long type) throws RpaServletException {
		// Every branch ANDs this text match, widened in the process-model branch, onto its own
		// type condition.
		Criteria searchCondition = SearchOp.searchQuery(searchPhrase, "");
		if (AppianTypeLong.PROCESS_MODEL.equals(type)) {
			Criteria typeFilter = FilterOpExpr.newFilter(TYPE_ID, FilterOperator.EQUALS, "", new TypedValue(AppianTypeLong.INTEGER, type));
			Criteria isGlobalFilter = FilterOpExpr.newFilter(IS_GLOBAL, FilterOperator.EQUALS, "", TRUE_TV);
			Criteria isCurrentVersionFilter = FilterOpExpr.newFilter(IS_CURRENT_VERSION, FilterOperator.EQUALS, "", TRUE_TV);
			// The current-version filter is wrapped in a one-operand OR group before it joins the
			// AND with the type and global filters.
			Criteria isCurrentVersionExpression = TypedValueBuilder.LogicalOp.or(isCurrentVersionFilter);
			Criteria typeCondition = GenericBuilder.LogicalOp.and(typeFilter, isGlobalFilter, isCurrentVersionExpression);

			// An exact UUID typed as the phrase still finds the process model even when the text
			// search would not; the result has the shape (typeId AND isGlobal AND current) AND
			// (text OR uuid = phrase).
			Criteria uuidSearchCondition = FilterOpExpr.newFilter(UUID, FilterOperator.EQUALS, "", ServerAPI.valueToTypedValue(Type.STRING.valueOf(searchPhrase)));
			searchCondition = TypedValueBuilder.LogicalOp.or(searchCondition, uuidSearchCondition);
			return GenericBuilder.LogicalOp.and(typeCondition, searchCondition);
		}
		else if (AppianTypeLong.CONTENT_FREEFORM_RULE.equals(type)) {
			// Rules carry no type-id filter at all, so only the current and non-system flags
			// restrict them.
			Criteria isSystemRuleFilter = FilterOpExpr.newFilter(IS_SYSTEM_RULE, FilterOperator.EQUALS, "", FALSE_TV);
			Criteria isCurrentVersionFilter = FilterOpExpr.newFilter(IS_CURRENT_VERSION, FilterOperator.EQUALS, "", TRUE_TV);
			Criteria typeCondition = GenericBuilder.LogicalOp.and(isCurrentVersionFilter, isSystemRuleFilter);

			return GenericBuilder.LogicalOp.and(typeCondition, searchCondition);
		}
		else if (AppianTypeLong.FOLDER.equals(type)) {
			// Unlike the other branches, the type id is matched with IN against a one-element
			// integer list holding the requested type.
			Criteria typeFilter = FilterOpExpr.newFilter(TYPE_ID, FilterOperator.IN, "", new TypedValue(AppianTypeLong.LIST_OF_INTEGER, new Long[] { type }));
			Criteria isInCommRootFilter = FilterOpExpr.newFilter(IS_IN_COMMUNITY_ROOT, FilterOperator.EQUALS, "", TRUE_TV);
			Criteria canEditFilter = FilterOpExpr.newFilter(CAN_EDIT, FilterOperator.EQUALS, "", TRUE_TV);
			Criteria isInDftCommFilter = FilterOpExpr.newFilter(IS_IN_DEFAULT_COMMUNITY, FilterOperator.EQUALS, "", FALSE_TV);
			Criteria typeCondition = GenericBuilder.LogicalOp.and(typeFilter, isInCommRootFilter, canEditFilter, isInDftCommFilter);

			return GenericBuilder.LogicalOp.and(typeCondition, searchCondition);
		}
		else if (AppianTypeLong.DATATYPE.equals(type)) {
			// Datatypes match if either of two alternatives holds: a record type that is not a
			// list, not deactivated, visible and not hidden, or the map type.
			Criteria typeFilter = FilterOpExpr.newFilter(TYPE_ID, FilterOperator.EQUALS, "", new TypedValue(AppianTypeLong.INTEGER, type));
			Criteria notListTypeFilter = FilterOpExpr.newFilter(IS_LIST_TYPE, FilterOperator.EQUALS, "", FALSE_TV);
			Criteria notDeactivatedFilter = FilterOpExpr.newFilter(DEACTIVATED, FilterOperator.EQUALS, "", FALSE_TV);
			Criteria notHiddenFilter = FilterOpExpr.newFilter(HIDDEN, FilterOperator.EQUALS, "", FALSE_TV);
			Criteria visibleFilter = FilterOpExpr.newFilter(VISIBLE, FilterOperator.EQUALS, "", TRUE_TV);
			Criteria cdtFilter = FilterOpExpr.newFilter(IS_RECORD_TYPE, FilterOperator.EQUALS, "", TRUE_TV);
			Criteria cdtCondition = GenericBuilder.LogicalOp.and(typeFilter,  notListTypeFilter, notDeactivatedFilter, visibleFilter, cdtFilter, notHiddenFilter);

			// The map type is admitted by comparing the uuid field with its qualified name as a
			// string, together with the type id but without any of the record-type flags.
			Criteria mapFilter = FilterOpExpr.newFilter(UUID, FilterOperator.EQUALS, "", ServerAPI.valueToTypedValue(Type.STRING.valueOf(Type.MAP.getQNameAsString())));
			Criteria mapCondition = GenericBuilder.LogicalOp.and(typeFilter, mapFilter);

			// The two alternatives are ORed, and only then is the text search ANDed on, so the
			// phrase restricts both alternatives.
			Criteria typeCondition = TypedValueBuilder.LogicalOp.or(cdtCondition, mapCondition);
			return GenericBuilder.LogicalOp.and(typeCondition, searchCondition);
		}
		// Reached for every type id that none of the four branches accepts.
		throw new RpaServletException(ErrorCode.RPA_INVALID_OBJECT_TYPE);
	}
}
