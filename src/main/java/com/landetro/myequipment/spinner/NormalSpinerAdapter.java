/*
 * Binds AbstractSpinerAdapter to String items and adds only a constructor that passes on the
 * Context.
 */
package com.landetro.myequipment.spinner;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String>{

	public NormalSpinerAdapter(Context context) {
		super(context);
	}
}
