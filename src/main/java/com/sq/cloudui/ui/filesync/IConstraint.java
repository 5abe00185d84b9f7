package com.sq.cloudui.ui.filesync;

/**
 * 约束, 以 constraintId 标识
 */
public interface IConstraint {

    /**
     * Identifies the constraint; implementations are told apart by this id.
     */
    String getConstraintId();

}
