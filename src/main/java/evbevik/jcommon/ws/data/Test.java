/*
 * Builds a sample bill holding three details, with every field reached through plain getters and
 * setters. The static factories fill each field from fixed values, the current time or an index.
 * They leave the description and sNP fields null.
 */
package evbevik.jcommon.ws.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Test
{
	public static class Bill
	{
		private int id;
		private String name;
		private Date createdTime;
		private boolean processed;
		private float amount;
		private String description;
		private List<Detail> details;

		/**
		 * Returns a new bill with fixed values and details for indexes 0, 1 and 2, so two calls
		 * differ only in their time-based fields.
		 */
		public static Bill createBill()
		{
			Bill oo = new Bill();
			oo.id = 9;
			oo.name = "abc";
			oo.createdTime = new Date();
			oo.processed = true;
			oo.amount = 9.22f;
			// Callers reading a created bill must allow for a null description.
			oo.description = null;
			oo.details = new ArrayList<>();
			oo.details.add(Detail.createDetail(0));
			oo.details.add(Detail.createDetail(1));
			oo.details.add(Detail.createDetail(2));
			return oo;
		}

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public Date getCreatedTime()
		{
			return createdTime;
		}

		public void setCreatedTime(Date createdTime)
		{
			this.createdTime = createdTime;
		}

		public boolean isProcessed()
		{
			return processed;
		}

		public void setProcessed(boolean processed)
		{
			this.processed = processed;
		}

		public float getAmount()
		{
			return amount;
		}

		public void setAmount(float amount)
		{
			this.amount = amount;
		}

		public String getDescription()
		{
			return description;
		}

		public void setDescription(String description)
		{
			this.description = description;
		}

		/**
		 * Returns the stored list itself, so changes made through it alter this bill.
		 */
		public List<Detail> getDetails()
		{
			return details;
		}

		public void setDetails(List<Detail> details)
		{
			this.details = details;
		}

		public static class Detail
		{

			private int iP;
			private boolean bP;
			private String sP;
			private float fP;
			private Date dP;
			private String sNP;

			/**
			 * Derives each field from i; for i = 2, sP is "sp2", fP is 2.9 and dP lies 20 seconds
			 * after the current time. It is package-private, so only code in this package can call
			 * it.
			 */
			static Detail createDetail(int i)
			{
				Detail d = new Detail();
				d.iP = i;
				d.bP = false;
				d.sP = "sp" + i;
				d.fP = i + .9f;
				// Each step of i moves the date ten seconds later.
				d.dP = new Date(System.currentTimeMillis() + i * 10000);
				d.sNP = null;
				return d;
			}

			public int getiP()
			{
				return iP;
			}

			public void setiP(int iP)
			{
				this.iP = iP;
			}

			public boolean isbP()
			{
				return bP;
			}

			public void setbP(boolean bP)
			{
				this.bP = bP;
			}

			public String getsP()
			{
				return sP;
			}

			public void setsP(String sP)
			{
				this.sP = sP;
			}

			public float getfP()
			{
				return fP;
			}

			public void setfP(float fP)
			{
				this.fP = fP;
			}

			public Date getdP()
			{
				return dP;
			}

			public void setdP(Date dP)
			{
				this.dP = dP;
			}

			public String getsNP()
			{
				return sNP;
			}

			public void setsNP(String sNP)
			{
				this.sNP = sNP;
			}
		}
	}
}
