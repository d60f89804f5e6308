/* Stand-in for the DIF framework's complaint business process base: holds the business object complained about (the framework itself is not available). */
package pt.bratevex.dif.presentation.entities.system.complaints.api;

public abstract class AbstractComplaintBusinessProcess<T> implements IComplaintBusinessProcess {

	private T businessObject;

	public AbstractComplaintBusinessProcess<T> init(T businessObject) {
		this.businessObject = businessObject;
		return this;
	}

	public T getBusinessObject() {
		return businessObject;
	}
}
