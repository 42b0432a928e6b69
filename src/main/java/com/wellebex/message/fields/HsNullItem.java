package com.wellebex.message.fields;

import com.wellebex.message.template.HsFieldPresence;

// placeholder item used where no real field item applies
public class HsNullItem extends HsFieldItem {
	public static HsNullItem EMPTY = new HsNullItem();

	private HsNullItem() {
		super();
	}

	@Override
	public byte[] encode(HsFieldPresence presence) {
		return null;
	}

}
