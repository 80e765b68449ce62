/*
 * Reads report field definitions from the database and turns each into a ReportsFieldInfo object,
 * always of the class chosen once when this class loads. A static block reads the service property
 * that decides whether table fields are per-user, and looks up a handler class registered for
 * REPORTS_FIELD_INFO. Each getter builds a SelectQuery that joins a report view or report mapping
 * table to ADSFields, runs it through DBHandler's persistence object, and walks the returned
 * DataObject. getTableFields hands over to getTableUserFields when the per-user property is on.
 * The two type-id lookups search a caller's DataObject first and query the database only when it
 * has no match.
 */
package com.calvodex.ads.fw.common.reports.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.reports.ReportsFieldInfo;
import com.calvodex.ads.fw.common.user.UserHandler;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.ads.fw.common.util.SingleKeyMultiValHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class FieldsUtil {
	/**
	 * Concrete class that every getter instantiates with newInstance for each result element. It
	 * must be ReportsFieldInfo or a subclass, or the cast after newInstance fails.
	 */
	private static Class<?> reportsFieldInfo;
	/**
	 * Read once at class load, so later changes to the property are not seen. Boolean.valueOf
	 * yields true only for the text "true" in any letter case; the default "false" keeps the
	 * report-wide path.
	 */
	private static boolean isUserFields;

	static {
		try {
			isUserFields = Boolean.valueOf(ObjectFactory.getServiceProperty("ads.report.fields.is_user_based","false"));
			// A registered handler class replaces the base class; a null lookup falls back on the
			// next line.
			reportsFieldInfo = DataFetchUtil.getHandlerClass("REPORTS_FIELD_INFO");
			if(reportsFieldInfo == null) reportsFieldInfo = ReportsFieldInfo.class;
		}catch(Exception e) {
			// Any exception in the block falls back to the base class. If the property read itself
			// threw, isUserFields keeps its default of false.
			reportsFieldInfo = ReportsFieldInfo.class;
		}
	}

	/**
	 * Lets callers create objects of the same type that these getters return.
	 */
	public static Class<?> getReportsFieldInfoClass() {
		return reportsFieldInfo;
	}

	/** @param viewTabId view ID
	 *
	 * This method will take the reports tabViewId and give the fields which are present as rows in the report tabView table
	 *
	 * @return fields present as row in the view
	 *
	 * @throws Exception error while loading from DB
	 */
	public static ArrayList<? extends ReportsFieldInfo> getRowFields(Long viewTabId) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FwReportsViewsRows"));
		// Selecting every column of every joined table puts the ADSFields rows into the
		// DataObject, which the loop below reads.
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		selectQuery.addJoin(new Join("FwReportsViewsRows", "ADSFields",
				new String[]{"FIELD_ID"}, new String[]{"FIELD_ID"}, 2));
		// Limits the result to the rows configured for the given view.
		selectQuery.setCriteria(new Criteria(Column.getColumn("FwReportsViewsRows", "VIEW_ID"), viewTabId, 0));
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("FwReportsViewsRows", "PRIORITY"), true));
		DataObject dobj = DBHandler.getPersistenceObject().get(selectQuery);
		ArrayList<ReportsFieldInfo> rowFields = new ArrayList<>();
		ReportsFieldInfo fieldInfo;
		Row row;
		// Only the field NAME is copied, as the field key. A view with no row entries gives an
		// empty list.
		Iterator ir = dobj.getRows("ADSFields");
		while(ir.hasNext()) {
			row = (Row)ir.next();
			fieldInfo =(ReportsFieldInfo) reportsFieldInfo.newInstance();
			fieldInfo.setFieldKey((String)row.get("NAME"));
			rowFields.add(fieldInfo);
		}
		return rowFields;
	}

	/** @param viewTabId view ID
	 *
	 * This method will take the reports tabViewId and give the fields which are present as Reportsdatas in the report tabView table
	 *
	 * @return fields present as Reportsdata in the view
	 *
	 * @throws Exception error while loading from DB
	 */
	public static ArrayList<? extends ReportsFieldInfo> getDataFields(Long viewTabId) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FwReportsViewsData"));
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		selectQuery.addJoin(new Join("FwReportsViewsData", "ADSFields",
				new String[]{"FIELD_ID"}, new String[]{"FIELD_ID"}, 2));
		selectQuery.setCriteria(new Criteria(Column.getColumn("FwReportsViewsData", "VIEW_ID"), viewTabId, 0));
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("FwReportsViewsData", "PRIORITY"), true));
		DataObject dobj = DBHandler.getPersistenceObject().get(selectQuery);
		ArrayList<ReportsFieldInfo> rowFields = new ArrayList<>();
		ReportsFieldInfo fieldInfo;
		Row row;
		Row reportsViewsDataRow;
		Iterator ir = dobj.getRows("ADSFields");
		while(ir.hasNext()) {
			row = (Row)ir.next();
			// Finds the FwReportsViewsData row joined to this ADSFields row, which carries the
			// per-view aggregation type and display name.
			reportsViewsDataRow = dobj.getRow("FwReportsViewsData",row);
			fieldInfo =(ReportsFieldInfo) reportsFieldInfo.newInstance();
			fieldInfo.setFieldKey((String)row.get("NAME"));
			// TYPE and DISPLAY_NAME must both be non-null, because toString is called on each of
			// them.
			fieldInfo.setAggregationType(reportsViewsDataRow.get("TYPE").toString());
			fieldInfo.setDisplayName(reportsViewsDataRow.get("DISPLAY_NAME").toString());
			rowFields.add(fieldInfo);
		}
		return rowFields;
	}

	/** @param viewTabId view ID
	 *
	 * This method will take the reports tabViewId and give the fields which are present as Column in the report tabView table
	 *
	 * @return column fields present in the view
	 *
	 * @throws Exception error while loading from DB
	 */
	public static SingleKeyMultiValHolder<? extends ReportsFieldInfo, String> getColumnFields(Long viewTabId) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FwReportsViewsColumns"));
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		selectQuery.addJoin(new Join("FwReportsViewsColumns", "ADSFields",
				new String[]{"FIELD_ID"}, new String[]{"FIELD_ID"}, 2));
		// The values table is joined on COLUMN_ID so that the names of the column's values arrive
		// in the same DataObject.
		selectQuery.addJoin(new Join("FwReportsViewsColumns", "FwReportsViewsColumnValues",
				new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, 1));
		selectQuery.setCriteria(new Criteria(Column.getColumn("FwReportsViewsColumns", "VIEW_ID"), viewTabId, 0));
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("FwReportsViewsColumns", "PRIORITY"), true));
		DataObject dobj = DBHandler.getPersistenceObject().get(selectQuery);
		SingleKeyMultiValHolder<ReportsFieldInfo, String> columnFields = new SingleKeyMultiValHolder<>();
		// Only one key is built, from the NAME of the first ADSFields row. Values from all
		// FwReportsViewsColumnValues rows are gathered under that single key.
		ReportsFieldInfo fieldInfo =(ReportsFieldInfo) reportsFieldInfo.newInstance();
		fieldInfo.setFieldKey((String) dobj.getFirstValue("ADSFields", "NAME"));
		columnFields.setKey(fieldInfo);
		// With no value rows, the holder carries just the key and no values.
		if(dobj.size("FwReportsViewsColumnValues") > 0) {
			Row row;
			Iterator ir = dobj.getRows("FwReportsViewsColumnValues");
			while(ir.hasNext()) {
				row = (Row)ir.next();
				columnFields.addValue((String)row.get("COLUMN_VALUE_NAME"));
			}
		}
		return columnFields;
	}

	/** @param reportId report ID
	 *
	 *
	 * This method will take the reportId and give the fields which are present as Column in the report table
	 *
	 * @return column fields present in the report
	 *
	 * @throws Exception error while loading from DB
	 */
	public static ArrayList<? extends ReportsFieldInfo> getTableFields(Long reportId) throws Exception {
		if(isUserFields) {
			// The per-user variant uses the id of the current user taken from UserHandler.
			return getTableUserFields(reportId, UserHandler.getUserId());
		}
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSFields"));
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		selectQuery.addJoin(new Join("ADSFields","ADSFieldTypes",new String[]{"FIELD_TYPE_ID"}, new String[]{"FIELD_TYPE_ID"},1));
		selectQuery.addJoin(new Join("ADSFields","ADSFieldRunTimeTypes",new String[]{"RUN_TIME_TYPE_ID"}, new String[]{"RUN_TIME_TYPE_ID"},1));
		selectQuery.addJoin(new Join("ADSFields", "FwReportsVsADSFields",
				new String[]{"FIELD_ID"}, new String[]{"FIELD_ID"}, 2));
		selectQuery.setCriteria(new Criteria(Column.getColumn("FwReportsVsADSFields","REPORT_ID"),reportId,0));
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("FwReportsVsADSFields", "PRIORITY"), true));
		DataObject dobj = DBHandler.getPersistenceObject().get(selectQuery);
		ArrayList<ReportsFieldInfo> fields = new ArrayList<>();
		Row row,adsFieldTypesRow,adsFieldRunTimeTypesRow;
		ReportsFieldInfo fieldInfo;

		// Two iterators are advanced in lockstep, pairing the nth ADSFields row with the nth
		// FwReportsVsADSFields row. The loop stops at the shorter list: for example, 3 field rows
		// and 3 mapping rows give 3 entries.
		Iterator itFields = dobj.getRows("ADSFields");
		Iterator itReportsVsFields = dobj.getRows("FwReportsVsADSFields");
		while(itFields.hasNext() && itReportsVsFields.hasNext()) {
			fieldInfo = (ReportsFieldInfo) reportsFieldInfo.newInstance();
			row = (Row)itFields.next();
			// getRow with the field row returns the type row joined to it; the run-time type row
			// is found the same way.
			adsFieldTypesRow = dobj.getRow("ADSFieldTypes",row);
			adsFieldRunTimeTypesRow = dobj.getRow("ADSFieldRunTimeTypes",row);

			fieldInfo.setFieldId((Long) row.get("FIELD_ID"));
			fieldInfo.setFieldKey((String) row.get("NAME"));
			fieldInfo.setPredefined((Boolean) row.get("IS_PREDEFINED"));

			fieldInfo.setFieldType((String) adsFieldTypesRow.get("FIELD_TYPE"));
			fieldInfo.setRunTimeType((String) adsFieldRunTimeTypesRow.get("RUN_TIME_TYPE"));

			fieldInfo.setFieldTypeClientID((Integer) adsFieldTypesRow.get("FIELD_TYPE_CLIENT_ID"));
			fieldInfo.setRunTimeTypeClientID((Integer) adsFieldRunTimeTypesRow.get("RUN_TIME_TYPE_CLIENT_ID"));

			// The row variable now holds the mapping row, which supplies this report's display
			// name and flags for the field.
			row = (Row) itReportsVsFields.next();
			fieldInfo.setDisplayName((String) row.get("DISPLAY_NAME"));
			fieldInfo.setEnabled((Boolean) row.get("IS_ENABLED"));
			fieldInfo.setExcludedInExport((Boolean) row.get("IS_EXCLUDED_IN_EXPORT"));
			fieldInfo.setCustomExpression((String) row.get("CUSTOMEXPRESSION"));

			fields.add(fieldInfo);
		}
		return fields;
	}

	/**
	 * Gives the report's fields, ordered and enabled as the user has set them when such settings exist,
	 * otherwise as the report defines them.
	 */
	public static ArrayList<? extends ReportsFieldInfo> getTableUserFields(Long reportId, Long userId) throws Exception {
		ArrayList<ReportsFieldInfo> fields = new ArrayList<>();
		// Set only when the user has saved settings for this report. It switches both the sort
		// order and the override of the enabled flag below.
		boolean isUserBasedColumnSet = false;

		// First query: fetches the user's saved field settings for this report, to decide which
		// form the main query takes.
		SelectQuery userFieldQuery = new SelectQueryImpl(Table.getTable("FwReportsUserFields"));
		userFieldQuery.addSelectColumn(Column.getColumn("FwReportsUserFields", "*"));

		Criteria userFieldCrit = new Criteria(Column.getColumn("FwReportsUserFields",
				"USER_ID"), userId, 0);
		// The criterion names a FwReportsVsADSFields column, so the join that follows is needed
		// for it to resolve.
		userFieldCrit = userFieldCrit.and(new Criteria(Column.getColumn("FwReportsVsADSFields",
				"REPORT_ID"), reportId, 0));

		userFieldQuery.setCriteria(userFieldCrit);
		userFieldQuery.addJoin(new Join("FwReportsUserFields", "FwReportsVsADSFields",
				new String[]{"MAPPING_ID"}, new String[]{"UNIQUE_ID"}, 2));
		// Kept so that the loop can later look up each field's user row by MAPPING_ID.
		DataObject userFieldsDObj = DBHandler.getPersistenceObject().get(userFieldQuery);

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSFields"));
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		selectQuery.addJoin(new Join("ADSFields","ADSFieldTypes",new String[]{"FIELD_TYPE_ID"},
				new String[]{"FIELD_TYPE_ID"},1));
		selectQuery.addJoin(new Join("ADSFields","ADSFieldRunTimeTypes",new String[]{"RUN_TIME_TYPE_ID"},
				new String[]{"RUN_TIME_TYPE_ID"},1));
		selectQuery.addJoin(new Join("ADSFields", "FwReportsVsADSFields",
				new String[]{"FIELD_ID"}, new String[]{"FIELD_ID"}, 2));
		// Report-wide filter. It is replaced below when user settings exist.
		selectQuery.setCriteria(new Criteria(Column.getColumn("FwReportsVsADSFields","REPORT_ID"),reportId,0));

		if(userFieldsDObj.size("FwReportsUserFields") > 0) {
			selectQuery.addJoin(new Join("FwReportsVsADSFields", "FwReportsUserFields",
					new String[]{"UNIQUE_ID"}, new String[]{"MAPPING_ID"}, 2));
			// Replaces the REPORT_ID-only filter. userFieldCrit already carries REPORT_ID and also
			// restricts to this user, so only fields with a user row remain, ordered by the user's
			// PRIORITY.
			selectQuery.setCriteria(userFieldCrit);
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("FwReportsUserFields", "PRIORITY"), true));
			isUserBasedColumnSet = true;
		} else {
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("FwReportsVsADSFields", "PRIORITY"), true));
		}

		DataObject dobj = DBHandler.getPersistenceObject().get(selectQuery);
		ReportsFieldInfo fieldInfo;
		Row row, adsFieldTypesRow, adsFieldRunTimeTypesRow;

		Iterator itFields = dobj.getRows("ADSFields");
		Iterator itReportsVsFields = dobj.getRows("FwReportsVsADSFields");

		// Same lockstep pairing of field and mapping rows as in getTableFields.
		while(itFields.hasNext() && itReportsVsFields.hasNext()) {
			fieldInfo = (ReportsFieldInfo) reportsFieldInfo.newInstance();
			row = (Row)itFields.next();
			adsFieldTypesRow = dobj.getRow("ADSFieldTypes", row);
			adsFieldRunTimeTypesRow = dobj.getRow("ADSFieldRunTimeTypes", row);

			fieldInfo.setFieldId((Long) row.get("FIELD_ID"));
			fieldInfo.setFieldKey((String) row.get("NAME"));
			fieldInfo.setPredefined((Boolean) row.get("IS_PREDEFINED"));
			fieldInfo.setFieldType((String) adsFieldTypesRow.get("FIELD_TYPE"));
			fieldInfo.setRunTimeType((String) adsFieldRunTimeTypesRow.get("RUN_TIME_TYPE"));

			fieldInfo.setFieldTypeClientID((Integer) adsFieldTypesRow.get("FIELD_TYPE_CLIENT_ID"));
			fieldInfo.setRunTimeTypeClientID((Integer) adsFieldRunTimeTypesRow.get("RUN_TIME_TYPE_CLIENT_ID"));

			row = (Row) itReportsVsFields.next();
			fieldInfo.setDisplayName((String) row.get("DISPLAY_NAME"));
			fieldInfo.setEnabled((Boolean) row.get("IS_ENABLED"));
			// Unlike getTableFields, this method sets the mandatory, filterable and searchable
			// flags, and it does not set export exclusion or a custom expression.
			fieldInfo.setMandatory((Boolean) row.get("IS_MANDATORY"));
			fieldInfo.setFilterable((Boolean) row.get("IS_FILTERABLE"));
			fieldInfo.setSearchable((Boolean) row.get("IS_SEARCHABLE"));

			if(isUserBasedColumnSet) {
				// Looks up this field's user row in the first DataObject, matching MAPPING_ID to
				// the mapping row's UNIQUE_ID, and the user's IS_ENABLED overrides the report's
				// value.
				Row userFieldRow = userFieldsDObj.getRow("FwReportsUserFields", new Criteria(
						Column.getColumn("FwReportsUserFields", "MAPPING_ID"), row.get("UNIQUE_ID"),
						0));
				fieldInfo.setEnabled((Boolean) userFieldRow.get("IS_ENABLED"));
			}

			fields.add(fieldInfo);
		}
		return fields;
	}

	/**
	 * Resolves a run-time type name to its id. It first searches the caller's DataObject, and goes
	 * to the database only when that DataObject has no matching row.
	 */
	public static Long getRunTimeTypeId(DataObject runTimeTypeDataObject, String runTimeType) throws Exception{

		Criteria runTimeTypeCriteria = new Criteria(Column.getColumn("ADSFieldRunTimeTypes", "RUN_TIME_TYPE"), runTimeType , 0);
		Row runTimeTypeRow = runTimeTypeDataObject.getRow("ADSFieldRunTimeTypes", runTimeTypeCriteria);

		if(runTimeTypeRow != null){
			return (Long) runTimeTypeRow.get("RUN_TIME_TYPE_ID");
		}

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSFieldRunTimeTypes"));
		selectQuery.addSelectColumn(Column.getColumn("ADSFieldRunTimeTypes", "*"));
		selectQuery.setCriteria(runTimeTypeCriteria);
		DataObject runTimeTypeDbDataObject = DBHandler.getPersistenceObject().get(selectQuery);
		// Takes the first ADSFieldRunTimeTypes row returned for the name.
		runTimeTypeRow = runTimeTypeDbDataObject.getRow("ADSFieldRunTimeTypes");
		return (Long) runTimeTypeRow.get("RUN_TIME_TYPE_ID");

	}

	/**
	 * Same two-step lookup as getRunTimeTypeId, for field type names in ADSFieldTypes: the
	 * caller's DataObject first, then the database.
	 */
	public static Long getFieldTypeId(DataObject fieldTypeDataObject, String fieldType) throws Exception{

		Criteria fieldTypeCriteria = new Criteria(Column.getColumn("ADSFieldTypes", "FIELD_TYPE"), fieldType , 0);
		Row fieldTypeRow = fieldTypeDataObject.getRow("ADSFieldTypes", fieldTypeCriteria);

		if(fieldTypeRow != null){
			return (Long) fieldTypeRow.get("FIELD_TYPE_ID");
		}

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSFieldTypes"));
		selectQuery.addSelectColumn(Column.getColumn("ADSFieldTypes", "*"));
		selectQuery.setCriteria(fieldTypeCriteria);
		DataObject fieldTypeDbDataObject = DBHandler.getPersistenceObject().get(selectQuery);
		fieldTypeRow = fieldTypeDbDataObject.getRow("ADSFieldTypes");
		return (Long) fieldTypeRow.get("FIELD_TYPE_ID");

	}

}
