/*
 * Returns the registration value from the first row of the uid table, closing the cursor and the
 * database helper before returning.
 */
package nearby.co.kr;

import android.content.Context;
import android.database.Cursor;

public class SeqGetDB {
	public String getSeq(Context ctx) {
		String retVal = null;

		DBAdapter m_DbHelper = new DBAdapter(ctx);
		String select2 = " select registration from uid ";
		Cursor rs2 = m_DbHelper.excuteQuery(select2);
		rs2.moveToNext();
		retVal = rs2.getString(0);
		rs2.close();
		m_DbHelper.close();

		return retVal;
	}
}
