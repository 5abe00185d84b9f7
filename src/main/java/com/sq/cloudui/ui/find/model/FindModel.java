/*
 * Empty model for the discovery screen; only BaseModel behaviour is inherited.
 */
package com.sq.cloudui.ui.find.model;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.ui.find.contract.FindContract;

public class FindModel extends BaseModel implements FindContract.Model {
}
