/*
 * Drives a taste device over an RXTX serial port: the constructor opens and configures the port,
 * and each command method builds a short ASCII command from a taste's id character, an action
 * digit and an optional duration. writeSerial sends that command with a CRLF terminator. Incoming
 * bytes are echoed to standard output by an event listener that calls readSerial whenever data
 * arrives.
 */
package uk.brinotra.tasteapi;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TasteDevice {
	private InputStream serialIn;
	private OutputStream serialOut;
	private byte[] readBuffer = new byte[400]; // 400 is arbitrary - it's just a buffer

	public TasteDevice(final String appName, final String comPort)
			throws NoSuchPortException, PortInUseException {
		final CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(comPort);
		// Waits up to 5000 ms for the port to be granted to appName.
		final SerialPort mySerialPort = (SerialPort) portId.open(appName, 5000);
		try {
			mySerialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
					SerialPort.PARITY_NONE);
			mySerialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			serialIn = mySerialPort.getInputStream();
			serialOut = mySerialPort.getOutputStream();
			mySerialPort.addEventListener(new SerialEventHandler());
			mySerialPort.notifyOnDataAvailable(true);
		} catch (final Exception e) {
			mySerialPort.close();
			throw new IllegalStateException("Cannot set up " + comPort, e);
		}
	}


	public boolean deliverTaste(final Taste tasteType) {
		// A char plus a String concatenates as text, so BITTER gives "a1". Digit 1 delivers, 2
		// retracts and 0 stops.
		final String req = tasteType.getId() + "1";
		return writeSerial(req);
	}

	public boolean retractTaste(final Taste tasteType) {
		final String req = tasteType.getId() + "2";
		return writeSerial(req);
	}

	public boolean stopTaste(final Taste tasteType) {
		final String req = tasteType.getId() + "0";
		return writeSerial(req);
	}

	public boolean deliverTaste(final Taste tasteType, final int milliseconds) {
		// The duration is appended as decimal text, so SWEET for 500 ms sends "d1500".
		final String req = tasteType.getId() + "1" + milliseconds;
		System.out.println("Requested serial:" + req);
		return writeSerial(req);
	}

	public boolean retractTaste(final Taste tasteType, final int milliseconds) {
		final String req = tasteType.getId() + "2" + milliseconds;
		return writeSerial(req);
	}



	private void readSerial() {
		try {
			final int availableBytes = serialIn.available();
			if (availableBytes > 0) {
				// Read the serial port
				final int bytesRead = serialIn.read(readBuffer, 0, Math.min(availableBytes, readBuffer.length));
				// Print it out
				System.out.println(new String(readBuffer, 0, bytesRead));
			}
		} catch (final IOException e) {
			System.err.println("IOException");
		}
	}

	private boolean writeSerial(final String input) {
		final String serialMessage = input + "\r\n";
		try {
			// getBytes uses the platform default charset. The method returns false only when the
			// write throws.
			serialOut.write(serialMessage.getBytes());
			return true;
		} catch (final IOException e) {
			return false;
		}
	}

	private class SerialEventHandler implements SerialPortEventListener {
		@Override
		public void serialEvent(final SerialPortEvent event) { // empty the serial buffer if data available
			readSerial();
		}
	}
}
