package oc.pos.pad.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The Class GiftcardService.
 */
public class GiftcardService extends ocdbQuery
{
	/** The Constant LOCAL_GIFTCARDS. */
	public static final String LOCAL_GIFTCARDS = "L";

	/** The Constant CASH_GIFTCARDS. */
	public static final String CASH_GIFTCARDS = "N";

	/** The Constant REMOTE_GIFTCARDS. */
	public static final String REMOTE_GIFTCARDS = "I";

	/**
	 * Instantiates a new gift card service.
	 * @param dbHolder the dbHolder
	 * @param cHolder the cHolder
	 * @param sync the sync
	 */
	public GiftcardService(SQLiteDatabase dbHolder, Context cHolder, Boolean sync)
	{
		// Unboxing throws NullPointerException if sync is null.
		super(dbHolder, cHolder);
		sync.booleanValue();
	}
	
	/**
	 * Instantiates a new gift card service.
	 * @param dbHolder the dbHolder
	 * @param cHolder the cHolder
	 */
	public GiftcardService(SQLiteDatabase dbHolder, Context cHolder)
	{
		super(dbHolder, cHolder);
	}
}
