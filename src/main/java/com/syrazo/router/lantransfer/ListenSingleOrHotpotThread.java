/*
 * Background loop that accepts TCP connections on SendDataThread.PORT and turns the first line of
 * each connection into a Handler message. The line is split on ':'. The first field, parsed as an
 * integer, becomes msg.what, the second becomes the "ipaddress" extra, and an optional third
 * becomes "username". The ServerSocket is static and shared by every instance. The constructor
 * tries to open it, run reopens it whenever it is null, and any IOException closes and nulls it so
 * the next pass binds again.
 */
package com.syrazo.router.lantransfer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrazo.router.lantransfer.hottranslate.SendDataThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class ListenSingleOrHotpotThread extends Thread
{
	/**
	 * Shared across instances: a second thread finds it already open and accepts on the same
	 * socket.
	 */
	static ServerSocket socket = null;
	Handler handler;

	public ListenSingleOrHotpotThread( int port, Handler handler )
	{
		// set first: a busy port leaves the socket to run()
		this.handler = handler;
		try
		{
			if ( socket == null )
			{
				socket = new ServerSocket( SendDataThread.PORT );
			}
		}
		catch ( IOException e )
		{

		}
	}

	/**
	 * 线程执行的方法，接收返回Msg
	 */
	@Override
	public void run()
	{
		// Never exits; each pass handles exactly one connection.
		for ( ;; )
		{
			try
			{
				Message msg = new Message();
				if ( socket == null )
				{
					socket = new ServerSocket( SendDataThread.PORT );
				}
				Socket soc = socket.accept();// 建立连接
				Log.d( ListenSingleOrHotpotThread.class.getSimpleName(), "end accept" );
				InputStream is = soc.getInputStream();

				if ( is != null )
				{
					BufferedReader in = new BufferedReader( new InputStreamReader( is, "UTF-8" ) );
					new PrintWriter( soc.getOutputStream() );
					String str = in.readLine();// 获取消息

					// a client that closes without sending a line yields null
					if ( str != null )
					{
						Bundle bundle = new Bundle();
						Log.i( ListenSingleOrHotpotThread.class.getSimpleName(), "str: " + str );
						String fields[] = str.split( ":" );
						Integer what = fields.length > 1 ? parseWhat( fields[0] ) : null;
						if ( what != null )
						{
							msg.what = what;
							bundle.putString( "ipaddress", fields[1] );
							if ( fields.length > 2 )
								bundle.putString( "username", fields[2] );

							msg.setData( bundle );
							handler.sendMessage( msg );
						}
					}
				}
				else
				{
					Log.d( "listenaccpt", "else" );
				}
				soc.close();
			}
			catch ( IOException e )
			{
				// Reached on any IOException from binding, accepting or reading.
				if ( socket != null )
				{
					try
					{
						socket.close();
					}
					catch ( IOException e1 )
					{
						e1.printStackTrace();
					}
					// recreated on the next pass
					socket = null;
				}
				Log.i( "listenother", "ListenThread.run() -->final Socket soc=socket.accept();has exception" );
			}
		}
	}

	/**
	 * Returns null instead of throwing, so a malformed first field drops the line rather than
	 * ending the loop.
	 */
	private static Integer parseWhat( String value )
	{
		try
		{
			return Integer.valueOf( value );
		}
		catch ( NumberFormatException e )
		{
			return null;
		}
	}

	public void closeThread()
	{

	}

}
