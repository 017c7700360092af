/*
 * Contract for handing a single ActionLst record to whoever registers as the listener.
 */
package com.taltator.vhealth.company.coodoo;

import velravo.vhs.healthrun.entity.ActionLst;

public interface ActionCallback {

	public abstract void onAction(ActionLst action_lst);
}
