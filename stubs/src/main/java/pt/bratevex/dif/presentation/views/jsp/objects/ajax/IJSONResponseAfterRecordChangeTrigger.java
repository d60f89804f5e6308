/* Stand-in for the DIF framework's grid record triggers (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

/**
 * Work a grid does on a record right after changing it; what it changes on the record is saved.
 */
public interface IJSONResponseAfterRecordChangeTrigger<T> {

	void doAfterAction(T record);
}
