package com.dallelor.linesideprinting.printers;

import com.dallelor.linesideprinting.configuration.label.BarcodeItemConfig;
import com.dallelor.linesideprinting.configuration.label.QrCodeItemConfig;
import com.dallelor.linesideprinting.configuration.label.TextItemConfig;

import java.io.IOException;

public class ZEBRAZT230 extends Printer
{

	public String getName()
	{
		return ("ZEBRA-ZT230");
	}

	protected void labelSize() throws IOException
	{

	}

	protected void printQuantity(int quantity) throws IOException
	{
	}

	protected void startCommands() throws IOException
	{
		dout.writeBytes("^XA");
	}

	protected void endCommands() throws IOException
	{
		dout.writeBytes("^XZ");
	}

	/**
	 * Writes a leading comma, so it must follow horizontalPosition to form the x,y pair after ^FO,
	 * e.g. ^FO305,120.
	 */
	private void verticalPosition(String position) throws IOException
	{
		dout.writeByte(',');
		writeString(position);
	}

	private void horizontalPosition(String position) throws IOException
	{
		writeString(position);
	}

	protected void printText(TextItemConfig textItemConfig) throws IOException
	{
		dout.writeBytes("^FO");
		String text = textItemConfig.getValue();
		double hPos = textItemConfig.getXPos();
		hPos = getX(hPos, _labelConfig.getLabelWidth());
		System.out.println("textItemConfig.getJustification(): " + textItemConfig.getJustification());
		// Right and center justification shift the start left by 20 dots per character, e.g. five
		// characters move 100 dots for right and 50 for center.
		if (textItemConfig.getJustification().equalsIgnoreCase("right"))
			hPos -= (text.length() * 5 * 4);
		else if (textItemConfig.getJustification().equalsIgnoreCase("center"))
			hPos -= (text.length() * 5 * 4) / 2.0;

		horizontalPosition(String.valueOf((int)hPos));
		double vPos = textItemConfig.getYPos();  // vertical
		vPos = getY(vPos, _labelConfig.getLabelHeight());
		verticalPosition(String.valueOf((int)vPos));
		System.out.println(text + "  " + hPos + "  " + vPos);
		// Converts the point size to dots by integer division, e.g. 12 points at 203 dpi gives
		// 2436 / 72 = 33; a font size that is not a whole number makes parseInt throw
		// NumberFormatException.
		int dots = (Integer.parseInt(textItemConfig.getFontSize()) * _printerConfig.getDpi()) / 72;
		dout.writeBytes("^A");
		dout.writeBytes("0");
		switch (textItemConfig.getRotate())
		{
		case (1):  // 90 degrees
			dout.writeBytes("R");

			break;
		case (2):  // 180 degrees
			dout.writeBytes("I");

			break;
		case (3):  // 270 degrees
			dout.writeBytes("B");

			break;
		default:			// Normal orientation
			dout.writeBytes("N");
			break;
		}
		dout.writeBytes(",");
		// Height and width get the same dot value, then the raw text follows ^FD.
		dout.writeBytes(dots + "," + dots);
		dout.writeBytes("^FD" + text);
		dout.writeBytes("^FS");
	}

	protected void printBarcode(BarcodeItemConfig barcodeItemConfig) throws IOException
	{
		dout.writeBytes("^FO");
		double hPos = barcodeItemConfig.getXPos();
		hPos = getX(hPos, _labelConfig.getLabelWidth());
		horizontalPosition(String.valueOf((int)hPos));
		double vPos = barcodeItemConfig.getYPos();
		vPos = getY(vPos, _labelConfig.getLabelHeight());
		verticalPosition(String.valueOf((int)vPos));
		String barcodeValue = barcode(barcodeItemConfig);
		System.out.println("barcode: " + barcodeValue + " h: " + hPos + " v: " + vPos);
		dout.writeBytes("^FS");
	}

	private String barcode(BarcodeItemConfig barcodeItemConfig) throws IOException
	{
		// The narrow bar width is written unpadded. Height is inches times dpi, rounded, e.g. 0.5
		// inch at 203 dpi gives 102 dots.
		dout.writeBytes("^BY");
		int narrowBarWidthInDots = barcodeItemConfig.getNarrowBarDots();
		dout.writeBytes(String.valueOf(narrowBarWidthInDots));
		int height = (int)Math.round(_printerConfig.getDpi() * barcodeItemConfig.getHeight());  // Get barcode height in dots
		String value = barcodeItemConfig.getValue();
		value = value.toUpperCase();

		System.out.println("barcodeItemConfig.barcodeType: " + barcodeItemConfig.getBarcodeType());
		// A type other than 0, 1 or 2 leaves only the ^BY setting inside the field, so no barcode
		// is drawn.
		switch (barcodeItemConfig.getBarcodeType())
		{

		case (0):
		case (2):	// Code39 at the narrower ratio on the Sato, at the default ratio here
			dout.writeBytes("^B3");
			switch (barcodeItemConfig.getRotate())
			{
			case (1):  // 90 degrees
				dout.writeBytes("R");

				break;
			case (2):  // 180 degrees
				dout.writeBytes("I");

				break;
			case (3):  // 270 degrees
				dout.writeBytes("B");

				break;
			default:			// Normal orientation
				dout.writeBytes("N");
				break;
			}
			// Type 0 with narrow width 2 and a 102-dot height produces ^BY2^B3N,N,102,N,N^FD
			// followed by the uppercased value, with no asterisks added around it.
			dout.writeBytes(",N,");
			dout.writeBytes(height + ","); // Barcode height (dots)
			dout.writeBytes("N,N^FD");
			dout.writeBytes(value);      // Value
			break;

		case (1):
			dout.writeBytes("^BU");
			switch (barcodeItemConfig.getRotate())
			{
			case (1):  // 90 degrees
				dout.writeBytes("R");

				break;
			case (2):  // 180 degrees
				dout.writeBytes("I");

				break;
			case (3):  // 270 degrees
				dout.writeBytes("B");

				break;
			default:			// Normal orientation
				dout.writeBytes("N");
				break;
			}
			dout.writeBytes(",");
			// Only orientation and height are given, and the uppercased value is not padded to a
			// fixed length.
			dout.writeBytes(String.valueOf(height)); // Barcode height (dots)
			dout.writeBytes("^FD");
			dout.writeBytes(value);
			break;

		}
		return (value);
	}

	protected void printQrCode(QrCodeItemConfig qrCodeItemConfig) throws IOException
	{
		dout.writeBytes("^FO");
		double hPos = qrCodeItemConfig.getXPos();
		hPos = getX(hPos, _labelConfig.getLabelWidth());
		horizontalPosition(String.valueOf((int)hPos));
		double vPos = qrCodeItemConfig.getYPos();
		vPos = getY(vPos, _labelConfig.getLabelHeight());
		verticalPosition(String.valueOf((int)vPos));
		qrcode(qrCodeItemConfig);
		dout.writeBytes("^FS");
	}

	private String qrcode(QrCodeItemConfig qrCodeItemConfig) throws IOException
	{
		dout.writeBytes("^BQ");
		switch (qrCodeItemConfig.getRotate())
		{
		case (1):  // 90 degrees
			dout.writeBytes("R");

			break;
		case (2):  // 180 degrees
			dout.writeBytes("I");

			break;
		case (3):  // 270 degrees
			dout.writeBytes("B");

			break;
		default:			// Normal orientation
			dout.writeBytes("N");
			break;
		}
		// Size is written unpadded after the fixed 2, e.g. size 4 with error correction 2 gives
		// ^BQN,2,4^FDQA, then the value.
		dout.writeBytes(",2,");
		int qrCodeSize = qrCodeItemConfig.getSize();
		writeString(String.valueOf(qrCodeSize));
		String value = qrCodeItemConfig.getValue();

		dout.writeBytes("^FD");

		// The error correction letter is the first data character after ^FD, followed by A and a
		// comma; values outside 0 to 3 fall back to M.
		switch (qrCodeItemConfig.getErrorCorrection())
		{
		case 0:     // Low
			dout.writeBytes("L");
			break;
		case 1:     // Medium
			dout.writeBytes("M");
			break;
		case 2:     // Quartile
			dout.writeBytes("Q");
			break;
		case 3:     // High
			dout.writeBytes("H");
			break;
		default:     // Default to Medium
			dout.writeBytes("M");
			break;
		}
		dout.writeBytes("A,");
		// Unlike barcode values, the QR value is sent without changing case.
		dout.writeBytes(value);      // QR Code Value
		return (value);
	}

}
