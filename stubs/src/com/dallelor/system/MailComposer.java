/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.system.MailComposer), the device's mail sender.
 * send() writes the mail as a text file into the outbox folder named by the system property janos.mail
 * (default "outbox").
 */
package com.dallelor.system;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class MailComposer
{
	private static int _count = 0;
	private String[] _toAddresses = new String[0];
	private String _subject = "";
	private String _message = "";

	public void setToAddress(String[] toAddresses)
	{
		_toAddresses = toAddresses;
	}

	public void setSubject(String subject)
	{
		_subject = subject;
	}

	public void setMessage(String message)
	{
		_message = message;
	}

	public void send() throws IOException
	{
		String to = String.join(", ", _toAddresses).trim();
		if (to.isEmpty())
		{
			throw new IOException("No recipient for mail '" + _subject + "'");
		}
		File outbox = new File(System.getProperty("janos.mail", "outbox"));
		outbox.mkdirs();
		String mail = "To: " + to + "\r\nSubject: " + _subject + "\r\n\r\n" + _message + "\r\n";
		synchronized (MailComposer.class)
		{
			File file = new File(outbox, System.currentTimeMillis() + "-" + (++_count) + ".eml");
			Files.write(file.toPath(), mail.getBytes());
		}
	}
}
