/*
 * Base type for factory commands: each subclass gives its numeric type and a label, and runs its
 * check to produce a result string.
 */
package com.cydarex.factory.cmd;

import android.content.Context;

public abstract class Cmd {
	public abstract int getCmdType();
	public abstract String performCmdOperation(Context context);
	public abstract String getCmdTypeString();
	/**
	 * Indexed by command type, so entry n is the label for type n.
	 */
	protected static final String[] CMD_TYPE_STR =
		{"NOT_SUPPORTED",
		"ESE_SPI_LINE_CHECK",
		"ESE_RESTRICTED_CHECK",
		"ESE_FINAL_CHIP_CHECK",
		"ESE_GET_CPLC",
		"ESE_COLD_RESET_CHECK",
		"ESE_GET_INFO",
		"GRDM_SPI_LINE_CHECK",
		"GRDM_RESTRICTED_CHECK",
		"GRDM_CERT_CHECK"
		};
}
