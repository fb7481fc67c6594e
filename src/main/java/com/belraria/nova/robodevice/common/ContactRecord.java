/*
 * Collects a contact's names and account id, plus an optional phone, address, emails, picture and
 * company, and renders them as a JSON object. create nests the contact fields under "contact"
 * beside "accountId". It takes the address from AddressRecord.create and the phone and emails from
 * two private helpers.
 */
package com.belraria.nova.robodevice.common;

import com.belraria.automation.test.JSONUtility;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRecord
{
	private final String lastName;
	private final String firstName;
	private final String accountId;	
	private String phone;	
	private AddressRecord address;
	private String[] emails;	
	private String picture;	
	private String company;

	public ContactRecord(String accountId, String firstName, String lastName)
	{		
		this.accountId = accountId;
		this.firstName = firstName;
		this.lastName = lastName;
	}
	
	/**
	 * First and last name must be non-null, as replace is called on them, and their spaces become
	 * dots ("Mary Ann" gives "Mary.Ann"). Picture and company go in as given, and a null accountId
	 * is written as an empty string.
	 */
	public JSONObject create() throws IOException, JSONException
	{
		JSONObject parent = JSONUtility.createJSONObject("firstName", firstName.replace(' ', '.'));		
		JSONUtility.put(parent, "lastName", lastName.replace(' ', '.'));
		if (address != null)
		{
			parent.put("addresses", address.create());
		}
		if (picture != null)
		{
			parent.put("pictureLocation", picture);
		}
		
		if (company != null)
		{
			parent.put("companyName", company);
		}
		
		addPhone(parent);		
		addEmails(parent);				
		JSONObject result = new JSONObject();
		JSONUtility.put(result, "accountId", accountId == null ? "" : accountId);		
		result.put("contact", parent);		
		return result;
	}

	/**
	 * Writes a one-entry phoneNumbers array with label 1, turning spaces in the number into dots;
	 * a null phone adds nothing.
	 */
	private void addPhone(JSONObject parent) throws IOException, JSONException
	{		
		if (phone != null)
		{
			JSONArray phoneNumbers = new JSONArray();			
			JSONObject jsonObject = JSONUtility.createJSONObject("value", phone.replace(' ', '.'));
			jsonObject.put("label", 1);
			phoneNumbers.put(0, jsonObject);
			parent.put("phoneNumbers", phoneNumbers);
		}
	}
	
	/**
	 * Each address becomes {value, label:1} at the next index, in array order and unchanged; a
	 * null or empty array leaves emailAddresses out.
	 */
	private void addEmails(JSONObject parent) throws IOException, JSONException
	{
		if (emails != null && emails.length > 0)
		{		
			JSONArray emailArray = new JSONArray();			
			int idx = 0;
			for (String email : emails)
			{				
				JSONObject jsonObject = JSONUtility.createJSONObject("value", email);
				jsonObject.put("label", 1);
				emailArray.put(idx++, jsonObject);
			}			
			parent.put("emailAddresses", emailArray);
		}
	}	

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public AddressRecord getAddress()
	{
		return address;
	}

	public void setAddress(AddressRecord address)
	{
		this.address = address;
	}

	public String[] getEmails()
	{
		return emails;
	}

	/**
	 * Keeps the caller's array itself, so later changes to its elements show up in the next
	 * create.
	 */
	public void setEmails(String[] emails)
	{
		this.emails = emails;
	}

	public String getPicture()
	{
		return picture;
	}

	public void setPicture(String picture)
	{
		this.picture = picture;
	}

	public String getLastName()
	{
		return lastName;
	}
	
	public String getFirstName()
	{
		return firstName;
	}

	public String getAccountId()
	{
		return accountId;
	}

	public String getCompany()
	{
		return company;
	}

	public void setCompany(String company)
	{
		this.company = company;
	}

	
}
