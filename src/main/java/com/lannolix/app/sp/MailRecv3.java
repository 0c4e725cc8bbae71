/*
 * Reads the INBOX of a POP3 server, with credentials given at construction, either listing every
 * message into a MatrixCursor or only proving that a login works. Both methods build a fresh
 * session from the host name, get the pop3 store and connect, turning provider, login and
 * connection failures into an Exception that the outer catch wraps a second time. proc_list copies
 * each message's sender, subject, date, first To address and body text into a row; failures after
 * connecting are only printed and leave the rows gathered so far. The store, and in proc_list the
 * folder, are closed in finally blocks.
 */
package com.lannolix.app.sp;

import android.database.MatrixCursor;
import android.util.Log;

import com.lannolix.fw.AppConst;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

public class MailRecv3 {
	private final String TAG = "MailRecv3";
	private AppConst m_Const = new AppConst();
	
	/**
	 * Both authenticators read these fields at connect time, so each session logs in with the
	 * values passed to the constructor.
	 */
	private String m_User;
	private String m_Pass;
	
	// -----------------------------------------------------------
    /**
     *	public constructor
     * @param s_usr
     * @param  s_pass
     *  */
	public  MailRecv3(String s_usr, String s_pass) 
	{
		m_User = s_usr;
		m_Pass = s_pass;
	}
	
	public MatrixCursor proc_list(String s_pop ) throws Exception {
		// Each row has seven values, so AppConst.FROM must name seven columns in the order used by
		// addRow below.
		MatrixCursor cursorMail = new MatrixCursor(m_Const.FROM);
		Store store = null;
	    try {
			  Properties prop = new Properties();
			  prop.put("mail.host", s_pop);
			  prop.put("mail.store.protocol", "pop3"); 

			    // getInstance makes a new session on every call, so the s_pop passed in and this
			    // object's credentials take effect each time.
			    Session session = Session.getInstance
	    		             (prop, new Authenticator(){
	    		         protected PasswordAuthentication getPasswordAuthentication() {
	    		            return new PasswordAuthentication(m_User, m_Pass);
	    		         }
	    		    });
				     session.setDebug(false);       
				     try { 
				         store = session.getStore();
				     } catch (NoSuchProviderException e) {
					     // getStore threw, so store is still null here and Close_Store does
					     // nothing.
					     Close_Store(store);
				    		 throw new Exception("メール受信: 指定プロバイダ[pop3]の取得に失敗しました。" + e.toString() );
				     }
				     try {
				    	store.connect(); 
				     } catch (AuthenticationFailedException e) {
				    	 // The unconnected store is closed here; the outer catch then wraps this
				    	 // exception again, and the finally block calls close once more.
				    	 Close_Store(store);
				    	 throw new Exception("メール受信: サーバ接続時に認証に失敗しました。" + e.toString() );
				     } catch (MessagingException e) {
				    	 Close_Store(store);
				    	 throw new Exception("メール受信: サーバ接続に失敗しました。" + e.toString() );
				     }
				     
				     Folder folder = null;     
				     try {
				    	 try { 
				             folder = store.getFolder("INBOX");
				    	 } catch (MessagingException e) {
				             System.out.println("メール受信: INBOXフォルダ取得に失敗しました。" + e.toString());
				    	} //try
				     try {
				         // The folder is opened read-write because it is later closed with expunge
				         // set; a failure here is only printed.
				         folder.open(Folder.READ_WRITE);
				         int totalMessages = folder.getMessageCount();
				         Log.d( TAG, "totalMessages="+Integer.toString(totalMessages));
				         int newMessages = folder.getNewMessageCount();
				         Log.d( TAG, "newMessages="+Integer.toString(newMessages));
				     } catch (MessagingException e) {
				         System.out.println("メール受信: フォルダオープンに失敗しました。" + e.toString());
				     }//try
				         try { 
				             Message msgs[] = folder.getMessages();
				    	 // The first cursor column is i, the 0-based position in this listing.
				    	 for (int i=0; i < msgs.length; i++) {
										String s_body="";
								        Message message = msgs[i];
								        System.out.println("Subject: " + message.getSubject());
								        System.out.println(  "  Date: " +message.getSentDate());        
								        String s_subject =(message.getSubject() == null) ? "" : message.getSubject();
								        Date d_dt =message.getSentDate();
								        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss"  ) ;
								        // Fourteen digits from year down to second, in the
								        // device's default time zone, so these strings sort in
								        // time order; a missing sent date gives an empty string.
								        String s_date =(d_dt == null) ? "" : sdf1.format( d_dt );
								        InternetAddress addrFrom =(InternetAddress) message.getFrom()[0] ;
								        System.out.println(  "  From: " + addrFrom.getAddress() );
								        String s_from_ad = addrFrom.getAddress();
								        // A missing display name becomes an empty string.
								        String s_from = (addrFrom.getPersonal() == null) ? "" : addrFrom.getPersonal();
								        Address[] addrTo = message.getRecipients(Message.RecipientType.TO);
								        // Only the first To recipient is kept; with no To header
								        // the field is empty.
								        String s_to = (addrTo == null) ? "" : ((InternetAddress) addrTo[0]).getAddress() ;
							                try {
							                	Object o_body = message.getContent();
							                	System.out.println( o_body );
							                	// A multipart mail gives the text of its first part.
							                	while (o_body instanceof Multipart) o_body = ((Multipart) o_body).getBodyPart(0).getContent();
							                	// Text content is already a String; other content
							                	// gives the object's toString.
							                	s_body = o_body.toString() ;
							                } catch (IOException e) {
							                    // An unreadable body leaves s_body empty, but the
							                    // row is still added.
							                    e.printStackTrace();
							                }
										  	cursorMail.addRow(new String[]{
										  			Integer.toString(i),   s_from_ad, s_from,
										  			s_subject, s_date,   s_to,
										  			s_body	
										  				
										  	});
		                    }//for
				          } catch (MessagingException e) {
				              // A failure here ends the loop; rows added before it stay in the
				              // cursor that is returned.
				              System.out.println("メール受信: メッセージ取得に失敗しました。" + e.toString());
				          }//try   
				             } finally{ //folder
				               if (folder != null) {
				                  try { 
				                	  // Passing true expunges on close.
				                	  folder.close(true);
				                  } catch (MessagingException e) {
				                      System.out.println("メール受信: フォルダクローズに失敗しました。" + e.toString());
				                  }
				              }
				}
				} //try
		        catch (Exception e) {
		              // Every exception is wrapped, including those built above, so a failed login
		              // reads as this prefix followed by "java.lang.Exception: " and the inner
		              // message.
		              throw new Exception("受信エラー：例外：" + e.toString() ); 
		        }
		        finally {
		               // The store is closed on every exit that got past getStore, including after
		               // Close_Store already closed it.
		               if (store != null) {
		            	      try { 
		            	    	  store.close();
		            	      } catch (MessagingException e) {
		                          System.out.println("メール受信: サーバ切断に失敗しました。" + e.toString());
		                    }
		             } //if             	  
		        } //finally

		// Reached only without an exception; the cursor may still be empty if INBOX reading failed
		// and was only printed.
		return cursorMail;
		}
	
	// POPサーバーに接続チェック true;
	public boolean  check_Connect(String s_pop ) throws Exception {
		Store store = null;
	    try {
			  Properties prop = new Properties();
			  prop.put("mail.host", s_pop);
			  prop.put("mail.store.protocol", "pop3"); 
			    // A new session per call, so each check uses the s_pop given and this object's
			    // credentials.
			    Session session = Session.getInstance
	    		             (prop, new Authenticator(){
	    		         protected PasswordAuthentication getPasswordAuthentication() {
	    		            return new PasswordAuthentication(m_User, m_Pass);
	    		         }
	    		    });
				     session.setDebug(false);       
				     try { 
				         store = session.getStore();
				     } catch (NoSuchProviderException e) {
					      Close_Store(store);
				    		 throw new Exception("メール受信: 指定プロバイダ[pop3]の取得に失敗しました。" + e.toString() );
				     }
				     try {
				    	store.connect();
				     } catch (AuthenticationFailedException e) {
				    	 Close_Store(store);
				    	 throw new Exception("メール受信: サーバ接続時に認証に失敗しました。" + e.toString() );
				     } catch (MessagingException e) {
				    	 Close_Store(store);
				    	 throw new Exception("メール受信: サーバ接続に失敗しました。" + e.toString() );
				     }
		} //try　
		catch (Exception e) {
	              throw new Exception("受信エラー：例外：" + e.toString() ); 
		}
	    finally {
	               // The connection is closed right after the login test; no folder is opened.
	               if (store != null) {
	            	      try { 
	            	    	  store.close();
	            	      } catch (MessagingException e) {
	                          System.out.println("メール受信: サーバ切断に失敗しました。" + e.toString());
	                    }
	             } //if             	  
	    } //finally
		    return true;
	} //check_Connect()
	
	/**
	 * Does nothing for a null store and turns a close failure into an Exception, which the
	 * callers' outer catch then wraps again.
	 */
	private void Close_Store(Store store) throws Exception {
	       if (store != null) {
         	      try { 
         	    	  store.close();
         	      } catch (MessagingException e) {
         	    	  throw new Exception("メール受信: サーバ切断に失敗しました。" + e.toString() );
                 }
        } //if
	} //    Close_Store()
	
}
