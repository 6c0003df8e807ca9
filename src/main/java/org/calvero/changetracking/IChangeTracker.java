package org.calvero.changetracking;

import java.util.List;

/***************************************************************
 * Tells whether a tracked object changed since tracking began,
 * and which fields.
 * 
 ***************************************************************/
public interface IChangeTracker {
	////////////////////////////////////////////
	// isDirty()
	////////////////////////////////////////////
	boolean isDirty();
	////////////////////////////////////////////
	// getChangedFields()
	////////////////////////////////////////////
	List<String> getChangedFields();
}
