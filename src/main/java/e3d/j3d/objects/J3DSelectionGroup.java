package e3d.j3d.objects;

import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DMasterObject;
import e3d.j3d.interfaces.J3DSlaveObject;
import e3d.j3d.objects.util.J3DDependencies;
import e3d.utils.Counter;

import java.util.Map;

import javax.media.j3d.TransformGroup;

/**
 * a selection group
 * 
 */
public class J3DSelectionGroup extends J3DGroup {
	
/**
 * This adds no fields. It gives the group its own type for getParameters and
 * createDefaultParameters.
 */
public static class Parameters extends J3DGroup.Parameters {
	}
	
	/**
	 * create a new set of default parameters for this group
	 * @return
	 */
	public static Parameters createDefaultParameters() {
		return new Parameters();
	}
	
	/**
	 * construct a new Group using the specified parameters
	 * @param parameters
	 */
	public J3DSelectionGroup(Parameters parameters) {
		super(parameters);
	}
	
	@Override
	public Parameters getParameters(){
		return (Parameters)parameters;
	}

	@Override
	public void updated() {
		super.updated();
		
		//if shapes are updated, reshape the slaves of which not all masters are in this selection
		update();
	}
	
	@Override
	public void transformed(TransformGroup transformedAnchor, int type) {
		super.transformed(transformedAnchor, type);
		// This runs on every transform step, not only when the transformation finishes.
		update();
	}
	
	private void update(){
		//count number of masters in this selection for each slave
		Counter<J3DSlaveObject> slaves = new Counter<>();
		// A slave is counted once for each of its masters in this selection. Slaves with no master
		// here never enter the counter and are never reshaped.
		for(J3DInstance sel : getObjectOrder()){
			if(sel instanceof J3DMasterObject){
				J3DMasterObject master = (J3DMasterObject)sel;
				J3DDependencies dependencies = master.getDependencies();
				for(J3DSlaveObject slave : dependencies.getSlaves()){
					slaves.increment(slave);
				}
			}
		}
		
		//call reshape if the number of selected masters differs from the slave's total number of masters
		for(Map.Entry<J3DSlaveObject,Long> slaveMasterCount : slaves.entrySet()){
			J3DSlaveObject slave = slaveMasterCount.getKey();
			Long count = slaveMasterCount.getValue();
			// Slaves whose masters are all in this selection are skipped. Only slaves that also
			// depend on masters outside the selection get reshaped.
			if(count!=slave.getNumberOfMasters()){
				slave.reshape();
			}
		}
	}
	
	@Override
	public void transformationFinished(TransformGroup transformedAnchor, int type) {
		super.transformationFinished(transformedAnchor, type);
	}
	
	@Override
	public void reshape() {
		
	}
	
	public static J3DGroup.Parameters getDefaultParameters() {
	    return createDefaultParameters();
	}
	
}
