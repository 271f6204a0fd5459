/*
 * Calls the session_set page on a background thread with fixed app_name, app_ver and device
 * parameters, so the arguments given to execute are ignored. getInputStream opens the URL with up
 * to three attempts. The reply is then parsed as XML, refusing DOCTYPE declarations where the
 * parser supports that, and its first result element is looked up. doInBackground returns "" when
 * all of this succeeds and "fail" on any exception.
 */
package nearby.co.kr.httpClient;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nearby.co.kr.common.StaticVal;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SessionSet extends AsyncTask<String, String, String> {

	@Override
	protected String doInBackground(String... params) {

		String retVal = "";
		
		try {
			
		     String url = StaticVal.SESSTION_SET + "?app_name=nearby" + "&app_ver="+StaticVal.app_ver+"&device=Android";
			 
			System.out.println("url : " + url);
			 
		     // url 접속 
		     InputStream in = getInputStream(url); 


				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				// DOCTYPE(외부 엔티티) 차단, 지원하지 않는 파서에서는 무시
				try {
					docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
				}
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(in);
				in.close();
				
				Node location = doc.getDocumentElement().getElementsByTagName("result").item(0);
				// If the reply has no result element, item(0) returns null and this line throws,
				// which yields "fail".
				Node xAttr = location.getAttributes().getNamedItem("node");
		}
		 
		catch (Exception e) {
		    retVal = "fail";
		    return retVal;
		}

		return retVal;
	}
	
	 private InputStream getInputStream(String para_url) { 
		  
	     URL url = null; 
	     URLConnection con = null; 
	     InputStream is = null; 
	     
	     // 접속될 때까지 잠깐씩 쉬며 세 번까지 재시도
	     for(int tries = 1; tries <= 3; tries++) { 
	      try { 

	       url = new URL(para_url); 
	       con = url.openConnection(); 
	       is = con.getInputStream(); 
	       
	       break; 
	      } catch (Exception e) { 
	       // The sleep runs only between attempts, so three tries mean at most two one-second
	       // waits.
	       if (tries < 3) SystemClock.sleep(1000); 
	      } 
	     } 
	     
	     return is; 
	 }
	 
	@Override 
	protected void onPostExecute(String result) { 
	    super.onPostExecute(result); 
	 
	} 
	
	@Override 
	protected void onCancelled() { 
	    super.onCancelled(); 
	}
}
