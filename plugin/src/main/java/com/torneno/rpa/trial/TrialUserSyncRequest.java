package com.torneno.rpa.trial;

import com.torneno.rpa.model.UserSyncRequest;

/**
 * Subclass that wraps the parent and adds a field to mark
 * that the user being created/updated is a trial user.
 */
public class TrialUserSyncRequest extends UserSyncRequest {
  /**
   * Defaults to false, so only requests built by flagTrial are marked as trial users; the boxed
   * type also lets a caller store null.
   */
  private Boolean isTrial = false;

  public Boolean getIsTrial() {
    return this.isTrial;
  }

  public void setIsTrial(Boolean isTrial) {
    this.isTrial = isTrial;
  }

  /**
   * Convenience static method to copy over parent properties and add flag
   * for trial user.
   *
   * @param userSyncRequest the request to copy
   * @return TrialUserSyncRequest
   */
  public static TrialUserSyncRequest flagTrial(UserSyncRequest userSyncRequest) {
    // Parent fields are copied one by one, so a field added to UserSyncRequest is not carried over
    // unless a setter call is added here; the argument must not be null.
    TrialUserSyncRequest trialRequest = new TrialUserSyncRequest();
    trialRequest.setActive(userSyncRequest.getActive());
    trialRequest.setEmail(userSyncRequest.getEmail());
    trialRequest.setFirstName(userSyncRequest.getFirstName());
    trialRequest.setLastName(userSyncRequest.getLastName());
    trialRequest.setRole(userSyncRequest.getRole());
    trialRequest.setServiceAccount(userSyncRequest.isServiceAccount());
    trialRequest.setUsername(userSyncRequest.getUsername());
    trialRequest.setUuid(userSyncRequest.getUuid());
    trialRequest.setIsTrial(true);
    trialRequest.setIsAlternativeFavicon(userSyncRequest.isAlternativeFavicon());
    return trialRequest;
  }
}
