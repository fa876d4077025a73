/*
 * Numbers each stage of a form's workflow and states which actions each status allows.
 */
package evbevik.jcommon.form.data;

/**
 * 表单流程状态定义<br>
 * 0: 创建成功；1：提交审核；2：已撤销  3：表单再编辑（表示数据已经更新过）4：审核通过  5：审核不通过<br>
 */
public class FormStatusDefines {
	/**
	 * 创建成功
	 */
	public static final int STATUS_INIT = 0;
	/**
	 * 提交审核
	 */
	public static final int STATUS_SUBMITED = 1;
	
	public static final int STATUS_CANCELED = 2;
	/**
	 * 再编辑（表示已经有数据更新过了）
	 */
	public static final int STATUS_REOPENED = 3;	
	public static final int STATUS_AUDITED_YES = 4;
	public static final int STATUS_AUDITED_NO = 5;
	
	public static final boolean canSubmit(int curStatus) {
		// Submission and updating are both allowed from exactly four states: created, withdrawn,
		// reopened and audit rejected.
		return (curStatus==STATUS_INIT) || (curStatus==STATUS_CANCELED) || (curStatus==STATUS_REOPENED) || (curStatus==STATUS_AUDITED_NO);
	}
	public static final boolean canCancel(int curStatus) {
		// Withdrawing is allowed only while a form is submitted and awaiting audit.
		return curStatus==STATUS_SUBMITED;
	}
	public static final boolean canAudit(int curStatus) {
		// Auditing also requires the submitted status, so once audited a form cannot be audited
		// again.
		return curStatus==STATUS_SUBMITED;
	}
	public static final boolean canReOpen(int curStatus) {
		// Only an approved form can be reopened; reopening moves it to a status that permits
		// editing again.
		return curStatus==STATUS_AUDITED_YES;
	}		
	public static final boolean canUpdate(int curStatus) {
		return (curStatus==STATUS_INIT) || (curStatus==STATUS_CANCELED) || (curStatus==STATUS_REOPENED) || (curStatus==STATUS_AUDITED_NO);
	}
	
}
