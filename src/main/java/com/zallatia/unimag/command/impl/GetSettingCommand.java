/*
 * Settings request; a response is valid only when the base check passes and its second byte equals
 * 2.
 */
package com.zallatia.unimag.command.impl;

import com.zallatia.unimag.command.Command;

public class GetSettingCommand extends Command {

	public GetSettingCommand() {
		super(Command.GET_SETTINGS, 10000);
	}

	@Override
	public boolean isResponseFormatValid() {
		boolean isValid = super.isResponseFormatValid();
		
		isValid = isValid && 2 == responseByteArray[1];
		return isValid;
	}
	

}
