/* Stand-in for the DIF framework's view object (the framework itself is not available). */
package pt.bratevex.dif.dem.objects;

/**
 * A view a stage may answer with: the target (page) it is drawn with. The host gives a stage's @View fields their
 * view object; the one an @Execute method returns is the view of the answer.
 */
public class ViewObject {

	private final String target;

	public ViewObject(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}
}
