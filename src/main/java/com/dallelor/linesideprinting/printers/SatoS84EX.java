package com.dallelor.linesideprinting.printers;

import com.dallelor.linesideprinting.configuration.label.BarcodeItemConfig;
import com.dallelor.linesideprinting.configuration.label.ItemConfig;
import com.dallelor.linesideprinting.configuration.label.QrCodeItemConfig;
import com.dallelor.linesideprinting.configuration.label.TextItemConfig;
import com.dallelor.system.JANOS;

import java.io.IOException;

/**
 * SATO stream like SatoCL4NX, but it also sends the label size, always sends a rotation, and takes
 * the QR error correction and size from each item.
 */
public class SatoS84EX extends Printer
{
	private static final byte ESC  = 27;

	public String getName()
	{
		return ("SatoS84EX");
	}

	/**
	 * Sends A1 with height then width, each as four digits in dots. For example, 4 in at 203 dpi
	 * is 812, sent as "0812". The cast truncates where getX rounds. Values of 10000 dots or more
	 * lose their leading digits.
	 */
	protected void labelSize() throws IOException
	{
		double width = _labelConfig.getLabelWidth();
		String widthString = "0000" + (int)(width * _printerConfig.getDpi());
		System.out.println("widthString: " + widthString);
		// Get last four characters
		widthString = widthString.substring(widthString.length() - 4);
		System.out.println("widthString: " + widthString);
		double height = _labelConfig.getLabelHeight();
		String heightString = "0000" + (int)(height * _printerConfig.getDpi());
		System.out.println("heightString: " + heightString);
		// Get last four characters
		heightString = heightString.substring(heightString.length() - 4);
		System.out.println("heightString: " + heightString);

		// Set page height and width
		dout.writeByte(ESC);
		writeString("A1");  // A1 command
		writeString(heightString);
		writeString(widthString);

		// The registry text is appended after A3 as is, with no formatting. Without the entry, no
		// A3 command is sent.
		String offsetString  = JANOS.getRegistryString("AppData/LineSidePrinting/OffsetString", null);
		if (null != offsetString)
		{
			//If there is a Registry entry, send it to the printer
			dout.writeByte(ESC);
			writeString("A3" + offsetString);
		}
	}

	private void rotateItem(ItemConfig itemConfig) throws IOException
	{
		int rotation = itemConfig.getRotate();
		switch (rotation)
		{
		case (1):
		case (2):
		case (3):
			dout.writeByte(ESC);
			writeString("%" + rotation);
			break;

		// Every item carries its own rotation. Any value other than 1 to 3 is sent as 0.
		default:			// Always send "%0"
			dout.writeByte(ESC);
			writeString("%0");
			break;
		}

	}

	protected void printQuantity(int quantity) throws IOException
	{
		dout.writeByte(ESC);
		writeString("Q" + quantity);
	}

	protected void startCommands() throws IOException
	{
		dout.writeByte(ESC);
		dout.writeByte('A');

	}

	protected void endCommands() throws IOException
	{
		dout.writeByte(ESC);
		dout.writeByte('Z');

	}

	private void verticalPosition(String position) throws IOException
	{
		dout.writeByte(ESC);
		dout.writeByte('V');
		writeString(position);
	}

	private void horizontalPosition(String position) throws IOException
	{
		dout.writeByte(ESC);
		dout.writeByte('H');
		writeString(position);
	}

	private void characterPitch(String pitch) throws IOException
	{
		dout.writeByte(ESC);
		dout.writeByte('P');
		writeString(pitch);
	}

	private void enlargement(String size) throws IOException
	{
		dout.writeByte(ESC);
		dout.writeByte('L');
		writeString(size);
	}

	/**
	 * The rotation is written after the positions here, and no pitch or enlargement commands are
	 * sent.
	 */
	protected void printText(TextItemConfig textItemConfig) throws IOException
	{
		String text = textItemConfig.getValue();
		double vPos = textItemConfig.getYPos();  // vertical
		vPos = getY(vPos, _labelConfig.getLabelHeight());
		verticalPosition(String.valueOf((int)vPos));
		double hPos = textItemConfig.getXPos(); // horizontal
		hPos = getX(hPos, _labelConfig.getLabelWidth());
		// The shift uses 20 dots per character. For example, 6 characters centred moves 60 dots
		// left. Any other justification value is left-aligned.
		if (textItemConfig.getJustification().equalsIgnoreCase("right"))
			hPos -= (text.length() * 5 * 4);
		else if (textItemConfig.getJustification().equalsIgnoreCase("center"))
			hPos -= (text.length() * 5 * 4) / 2.0;

		horizontalPosition(String.valueOf((int)hPos));
		System.out.println(text + "  " + hPos + "  " + vPos);
		rotateItem(textItemConfig);
		scalableFont(textItemConfig);
	}

	private void x20Font(String fontData) throws IOException
	{
		dout.writeByte(ESC);
		writeString("X20,");
		writeString(fontData);

	}


	private void scalableFont(TextItemConfig textItemConfig) throws IOException
	{
		dout.writeByte(ESC);
		System.out.println("textItemConfig.getFont(): " + textItemConfig.getFont());
		// The match ignores case. Only sans-serif selects RDD01, and every other font, serif
		// included, gets RDA01.
		if (textItemConfig.getFont().equalsIgnoreCase("sans-serif"))
			writeString("RDD01");
		else                   // Any other font
			writeString("RDA01");
		writeString(",P");
		// The size string is written unpadded, once for each size field.
		writeString(textItemConfig.getFontSize());
		writeString(",P");
		writeString(textItemConfig.getFontSize());
		dout.writeByte(',');
		writeString(textItemConfig.getValue());
	}


	protected void printBarcode(BarcodeItemConfig barcodeItemConfig) throws IOException
	{
		double vPos = barcodeItemConfig.getYPos();
		vPos = getY(vPos, _labelConfig.getLabelHeight());
		verticalPosition(String.valueOf((int)vPos));
		double hPos = barcodeItemConfig.getXPos();
		hPos = getX(hPos, _labelConfig.getLabelWidth());
		horizontalPosition(String.valueOf((int)hPos));
		rotateItem(barcodeItemConfig);
		barcode(barcodeItemConfig);
		System.out.println("barcode " + barcodeItemConfig.getValue() + " h: " + hPos + " v: " + vPos);
	}

	private void barcode(BarcodeItemConfig barcodeItemConfig) throws IOException
	{
		// Padded to two digits. Values above 99 keep only their last two digits.
		int narrowBarWidthInDots = barcodeItemConfig.getNarrowBarDots();
		// S84 wants a 2 character String.  If a 1 digit value is entered, modify string to add a leading zero
		String narrowBarWidthInDotsString = "0" + narrowBarWidthInDots;
		// Get last two characters
		narrowBarWidthInDotsString = narrowBarWidthInDotsString.substring(narrowBarWidthInDotsString.length() - 2);
		// Heights of 1000 dots or more lose their leading digit.
		int height = (int)Math.round(_printerConfig.getDpi() * barcodeItemConfig.getHeight());  // Get barcode height in dots
		// S84 wants a 3 character String.  If a 1 or 2 digit value is entered, modify string to add leading zeros
		String heightString = "00" + height;
		// Get last three characters
		heightString = heightString.substring(heightString.length() - 3);
		String value = barcodeItemConfig.getValue();
		value = value.toUpperCase();

		dout.writeByte(ESC);
		System.out.println("barcodeItemConfig.barcodeType: " + barcodeItemConfig.getBarcodeType());
		// Type 2 differs from type 0 only in the D command letter. An unknown type leaves a lone
		// ESC.
		switch (barcodeItemConfig.getBarcodeType())
		{

		case (0):
			writeString("B");      // Barcode command
			writeString("1");       // Code39

			writeString(narrowBarWidthInDotsString);   // Narrow bar width in dots
			writeString(heightString);          // Barcode height (dots)
			writeString("*" + value + "*");      // Value
			break;

		case (1):
			writeString("BM");      // Barcode command
			writeString("H");       // Interleaved Two of Five
			writeString(narrowBarWidthInDotsString);   // Narrow bar width in dots
			writeString(heightString);          // Barcode height (dots)

			// Pads or cuts the value to exactly 11 characters, so "42" becomes "00000000042".
			value = "00000000000" + value;
			value = value.substring(value.length() - 11);
			writeString(value);  // Value, always 11 chars for Interleaved Two of Five
			break;

		case (2):
			writeString("D");
			writeString("1");

			writeString(narrowBarWidthInDotsString);   // Narrow bar width in dots
			writeString(heightString);          // Barcode height (dots)
			writeString("*" + value + "*");      // Value
			break;

		}
	}



	protected void printQrCode(QrCodeItemConfig qrCodeItemConfig) throws IOException
	{
		double vPos = qrCodeItemConfig.getYPos();
		vPos = getY(vPos, _labelConfig.getLabelHeight());
		verticalPosition(String.valueOf((int)vPos));
		double hPos = qrCodeItemConfig.getXPos();
		hPos = getX(hPos, _labelConfig.getLabelWidth());
		horizontalPosition(String.valueOf((int)hPos));
		rotateItem(qrCodeItemConfig);
		qrBarcode(qrCodeItemConfig);
		System.out.println("barcode " + qrCodeItemConfig.getValue() + " h: " + hPos + " v: " + vPos);
	}

	private void qrBarcode(QrCodeItemConfig qrCodeItemConfig) throws IOException
	{
		String value = qrCodeItemConfig.getValue();

		dout.writeByte(ESC);
		writeString("2D");      // QR Code Command
		writeString("30");
		writeString(",");      // Parameter Separator

		// Next parameter is Error Correction Level
		switch (qrCodeItemConfig.getErrorCorrection())
		{
		case 0:     // Low
			writeString("L");
			break;
		case 1:     // Medium
			writeString("M");
			break;
		case 2:     // Quartile
			writeString("Q");
			break;
		case 3:     // High
			writeString("H");
			break;
		default:     // Default to Medium
			writeString("M");
			break;
		}

		writeString(",");      // Parameter Separator
		// Next parameter is the QR code size
		int qrSize = qrCodeItemConfig.getSize();
		// S84 wants a 2 character String.  If a 1 digit value is entered, modify string to add a leading zero
		String qrCodeSize = "0" + qrSize;
		// Get last two characters
		qrCodeSize = qrCodeSize.substring(qrCodeSize.length() - 2);
		writeString(qrCodeSize);

		writeString(",");      // Parameter Separator
		writeString("1");

		writeString(",");      // Parameter Separator
		writeString("0");

		dout.writeByte(ESC);       // Manual data entry (DN)
		writeString("DN");      // DN
		// The length is padded to four digits. The count is of chars, and writeString sends one
		// byte per char.
		String dataLengthString =  "000" + value.length();
		dataLengthString = dataLengthString.substring(dataLengthString.length() - 4);
		writeString(dataLengthString);    // Length

		writeString(",");      // Parameter Separator
		writeString(value);      // QR Code Value
	}

}
