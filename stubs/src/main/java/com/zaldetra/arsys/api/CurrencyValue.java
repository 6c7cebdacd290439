// Stand-in for the AR client API (this is not the vendor library): a currency amount such as "12.50 USD".
package com.zaldetra.arsys.api;

import java.io.Serializable;

public class CurrencyValue implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String text;

	public CurrencyValue(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
