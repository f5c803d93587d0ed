/*
 * Turns a label layout into one printer-ready byte array by calling hooks that each subclass fills
 * with its own command language. getPrinterCommands stores both configs and opens a fresh
 * in-memory buffer. It then calls startCommands, labelSize, one print method per item,
 * printQuantity and endCommands, in that fixed order, and returns what the hooks wrote. Subclasses
 * write only through dout and read the stored configs, so those fields hold the current call's
 * state.
 */
package com.dallelor.linesideprinting.printers;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.linesideprinting.configuration.DirectPrinterConfig;
import com.dallelor.linesideprinting.configuration.label.BarcodeItemConfig;
import com.dallelor.linesideprinting.configuration.label.ItemConfig;
import com.dallelor.linesideprinting.configuration.label.LabelConfig;
import com.dallelor.linesideprinting.configuration.label.QrCodeItemConfig;
import com.dallelor.linesideprinting.configuration.label.TextItemConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Printer
{
	/**
	 * Recreated on every getPrinterCommands call, so bytes from an earlier label never carry over.
	 */
	protected ByteArrayOutputStream baos;
	protected DataOutputStream dout;
	protected DirectPrinterConfig _printerConfig;
	protected LabelConfig _labelConfig;

	abstract public String getName();

	abstract protected void startCommands() throws IOException;

	abstract protected void endCommands() throws IOException;

	abstract protected void labelSize() throws IOException;

	abstract protected void printQuantity(int quantity) throws IOException;

	abstract protected void printText(TextItemConfig textItemConfig) throws IOException;

	abstract protected void printBarcode(BarcodeItemConfig barcodeItemConfig) throws IOException;

	abstract protected void printQrCode(QrCodeItemConfig qrCodeItemConfig) throws IOException;

	public byte[] getPrinterCommands(DirectPrinterConfig printerConfig, LabelConfig labelConfig, int quantity) throws IOException
	{
		AppLog.debug("Get " + getName() + " commands");
		_printerConfig = printerConfig;
		_labelConfig = labelConfig;
		baos = new ByteArrayOutputStream(1024);
		dout = new DataOutputStream(baos);
		startCommands();
		labelSize();
		// Items are dispatched by runtime type; an item that is none of the three handled types
		// writes nothing and is skipped.
		for (int i = 0; i < labelConfig.getItemCount(); i++)
		{
			ItemConfig itemConfig = labelConfig.getItemConfig(i);
			if (itemConfig instanceof TextItemConfig)
			{
				printText((TextItemConfig)itemConfig);
			}
			else if (itemConfig instanceof BarcodeItemConfig)
			{
				printBarcode((BarcodeItemConfig)itemConfig);
			}
			else if (itemConfig instanceof QrCodeItemConfig)
			{
				printQrCode((QrCodeItemConfig)itemConfig);
			}

		}

		printQuantity(quantity);
		endCommands();
		return (baos.toByteArray());
	}

	/**
	 * Converts inches to dots by multiplying by the printer's dpi and rounding to nearest, e.g.
	 * 1.5 inches at 203 dpi gives 304.5, which rounds to 305.
	 */
	protected int getX(double xInches, double totalWidthInches)
	{
		return ((int)Math.round(_printerConfig.getDpi() * xInches));
	}

	protected int getY(double yInches, double totalHeightInches)
	{
		return ((int)Math.round(_printerConfig.getDpi() * yInches));
	}

	protected void writeString(String text) throws IOException
	{
		// Writes each char as one byte, keeping only its low eight bits, so characters above 255
		// are not sent as typed.
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			dout.writeByte(c);
		}

	}

}
