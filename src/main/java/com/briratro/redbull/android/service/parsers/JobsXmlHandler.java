/*
 * A SAX handler that turns an ArrayOfjob XML document into a list of DutyStatus objects.
 * startElement clears the text buffer, records whether the element has nil="true", and creates the
 * list or a new job object. endElement saves the text of each known child tag into a string field.
 * When a job element closes, those strings are converted, defaulted and copied into the current
 * DutyStatus, which is then added to the list. The fields are cleared after each job. Unknown tags
 * are ignored, and callers read the result through getJobs after parsing.
 */
package com.briratro.redbull.android.service.parsers;

import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.TimeSyncManager;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

final class JobsXmlHandler extends DefaultHandler
{
  /**
   * Raw list of DutyStatus; it stays null until an ArrayOfjob start tag is seen.
   */
  private List jobs;
  /**
   * The job being filled; it is set at a job start tag and cleared once the job is added to the
   * list.
   */
  private DutyStatus job;
  private String jobId;
  private String description;
  private String priority;
  private String duration;
  private String scheduledTime;
  private String note;
  private String status;
  private String modifiedTicks;
  private String dispatchPriority;
  private String dropPriority;
  private String carrierCode;
  private String signature;
  private String customerName;
  private String pointOfInterestName;
  private String latitude;
  private String longitude;
  private String contactName;
  private String address;
  private String phone;
  private String jobTypeName;
  private String dropPointIndex;
  private String priorityLevel;
  private String signatureId;
  private String deviceUpdateTime;
  private String serviceCode;
  /**
   * Collects the text of the element being read; it is emptied at every start tag.
   */
  private StringBuffer textBuffer;
  /**
   * True when the most recent start tag carried nil="true".
   */
  private boolean isNil;

  /**
   * Used here only for its context, which supplies the current synced time.
   */
  private final ListParser helper;
  
  private JobsXmlHandler(ListParser helper)
  {
    this.jobId = null;
    this.description = null;
    this.priority = null;
    this.duration = null;
    this.scheduledTime = null;
    this.note = null;
    this.status = null;
    this.modifiedTicks = null;
    this.dispatchPriority = null;
    this.dropPriority = null;
    this.carrierCode = null;
    this.signature = null;
    this.customerName = null;
    this.pointOfInterestName = null;
    this.latitude = null;
    this.longitude = null;
    this.contactName = null;
    this.address = null;
    this.phone = null;
    this.jobTypeName = null;
    this.dropPointIndex = null;
    this.priorityLevel = null;
    this.signatureId = null;
    this.deviceUpdateTime = null;
    this.serviceCode = null;

    this.textBuffer = new StringBuffer();
    this.isNil = false;
    
    this.helper = helper;
  }

  // Package-visible entry point to the private constructor; the byte is unused.
  JobsXmlHandler(ListParser helper, byte unused)
  {
    this(helper);
  }

  /**
   * Returns null if the document had no ArrayOfjob element.
   */
  public final List getJobs()
  {
    return this.jobs;
  }

  /**
   * SAX may deliver one element's text in several calls, so the pieces are appended rather than
   * replacing one another.
   */
  public final void characters(char[] ch, int start, int length)
  {
    this.textBuffer.append(ch, start, length);
  }

  public final void endDocument() throws SAXException
  {
    super.endDocument();
  }

  public final void endElement(String namespaceURI, String localName, String qName)
  {
    // Closing ArrayOfjob needs no action because each job was added to the list as it closed.
    if (!localName.equals("ArrayOfjob"))
    {
      if (localName.equals("job"))
      {
        // Numeric tags that are null or empty become 0, for example a missing or nil pr gives
        // setRuleSetId(0) and pr text "3" gives 3. Non-numeric text throws NumberFormatException
        // out of endElement and stops the parse. String tags default to "".
        this.job.setLogId(this.jobId != null && this.jobId.length() > 0 ? Long.parseLong(this.jobId) : 0L);
        this.job.setDriverName(this.description != null ? this.description : "");
        this.job.setRuleSetId(this.priority != null && this.priority.length() > 0 ? Integer.parseInt(this.priority) : 0);
        this.job.setSequence(this.duration != null && this.duration.length() > 0 ? Integer.parseInt(this.duration) : 0);
        this.job.setStartTime(this.scheduledTime != null && this.scheduledTime.length() > 0 ? DateTimeUtils.parseUtcTimestamp(this.scheduledTime) : null);
        this.job.setLocation(this.note != null ? this.note : "");
        this.job.setStatus(this.status != null && this.status.length() > 0 ? Integer.parseInt(this.status) : 0);
        this.job.setServerTime(this.modifiedTicks != null && this.modifiedTicks.length() > 0 ? Long.parseLong(this.modifiedTicks) : 0L);
        this.job.setFlags(this.dispatchPriority != null && this.dispatchPriority.length() > 0 ? Integer.parseInt(this.dispatchPriority) : 0);
        this.job.setOdometer(this.dropPriority != null && this.dropPriority.length() > 0 ? Integer.parseInt(this.dropPriority) : 0);
        this.job.setVehicleName(this.carrierCode != null ? this.carrierCode : "");
        this.job.setEndLocation(this.signature != null ? this.signature : "");
        this.job.setSource(this.customerName != null ? this.customerName : "");
        this.job.setComment(this.pointOfInterestName != null ? this.pointOfInterestName : "");
        // Latitude and longitude stay null rather than 0 when absent, so a missing position is
        // distinct from 0.0.
        this.job.setLatitude(this.latitude != null && this.latitude.length() > 0 ? Float.valueOf(Float.parseFloat(this.latitude)) : null);
        this.job.setLongitude(this.longitude != null && this.longitude.length() > 0 ? Float.valueOf(Float.parseFloat(this.longitude)) : null);
        this.job.setDriverNote(this.contactName != null ? this.contactName : "");
        this.job.setVehicleNumber(this.address != null ? this.address : "");
        this.job.setDeviceId(this.phone != null ? this.phone : "");
        this.job.setTrailerNumber(this.jobTypeName != null ? this.jobTypeName : "");
        this.job.setDistance(this.dropPointIndex != null && this.dropPointIndex.length() > 0 ? Integer.parseInt(this.dropPointIndex) : 0);
        this.job.setEngineHours(this.priorityLevel != null && this.priorityLevel.length() > 0 ? Integer.parseInt(this.priorityLevel) : 0);
        this.job.setSpeed(this.signatureId != null && this.signatureId.length() > 0 ? Integer.parseInt(this.signatureId) : 0);
        // Without a dvudt value the end time is the current time from TimeSyncManager, not null.
        this.job.setEndTime(this.deviceUpdateTime != null && this.deviceUpdateTime.length() > 0 ? DateTimeUtils.parseUtcTimestamp(this.deviceUpdateTime) : TimeSyncManager.getInstance(helper.context).getCurrentTime());
        this.job.setRemark(this.serviceCode != null ? this.serviceCode : "");

        // Clearing every field makes a tag missing from the next job take its default, not the
        // previous job's value.
        this.jobId = null;
        this.description = null;
        this.priority = null;
        this.duration = null;
        this.scheduledTime = null;
        this.note = null;
        this.status = null;
        this.modifiedTicks = null;
        this.dispatchPriority = null;
        this.dropPriority = null;
        this.carrierCode = null;
        this.signature = null;
        this.customerName = null;
        this.pointOfInterestName = null;
        this.latitude = null;
        this.longitude = null;
        this.contactName = null;
        this.address = null;
        this.phone = null;
        this.jobTypeName = null;
        this.dropPointIndex = null;
        this.priorityLevel = null;
        this.signatureId = null;
        this.deviceUpdateTime = null;
        this.serviceCode = null;

        // Requires the ArrayOfjob start tag to have created the list before any job closes.
        this.jobs.add(this.job);
        this.job = null;
      } else if (localName.equals("id"))
      {
        // The buffer holds only this element's own text because it was reset at this element's
        // start tag and these child tags have no children of their own.
        this.jobId = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("dscp"))
      {
        this.description = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("pr"))
      {
        this.priority = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("dur"))
      {
        this.duration = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("scht"))
      {
        this.scheduledTime = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("nt"))
      {
        this.note = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("st"))
      {
        this.status = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("modticks"))
      {
        this.modifiedTicks = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("dspr"))
      {
        this.dispatchPriority = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("drpr"))
      {
        this.dropPriority = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("crcd"))
      {
        this.carrierCode = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("sig"))
      {
        this.signature = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("cucn"))
      {
        this.customerName = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("poinm"))
      {
        this.pointOfInterestName = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("lt"))
      {
        this.latitude = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("ln"))
      {
        this.longitude = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("cnnm"))
      {
        this.contactName = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("ad"))
      {
        this.address = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("ph"))
      {
        this.phone = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("jtnm"))
      {
        this.jobTypeName = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("dpi"))
      {
        this.dropPointIndex = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("pri"))
      {
        this.priorityLevel = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("sgi"))
      {
        this.signatureId = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("dvudt"))
      {
        this.deviceUpdateTime = (this.isNil ? null : this.textBuffer.toString());
      } else if (localName.equals("sc"))
      {
        this.serviceCode = (this.isNil ? null : this.textBuffer.toString());
      }
    }
  }

  public final void startDocument() throws SAXException {
    super.startDocument();
  }

  /**
   * Resetting the buffer and nil flag here scopes both to the element that is opening; the text of
   * a parent such as job then holds only whitespace, which is never used.
   */
  public final void startElement(String namespaceURI, String localName, String qName, Attributes attr) {
    this.textBuffer.setLength(0);
    // An element marked nil="true" yields a null value instead of its text.
    this.isNil = false;
    String nilValue = ListParser.getAttributeValue("nil", attr);
    if ((nilValue != null) && (nilValue.equals("true"))) {
      this.isNil = true;
    }
    if (localName.equals("ArrayOfjob"))
      this.jobs = new ArrayList();
    else if (localName.equals("job"))
      this.job = new DutyStatus();
  }
}
