package com.torneno.rpa.user;

import com.torneno.rpa.model.UserSyncRequest;

import java.util.List;

/**
 * Builds the user data sent to the RPA agent. generateUserSyncRequests builds one request per
 * involved user, and serializeUserSyncRequestList turns those into the JSON the RPA expects.
 */
public interface UserResponseGenerator {
  /**
   * Take a username and return that user's login response
   * @param username the user to describe
   * @return a json string containing the user's LoginResponse
   */
  String generate(String username);

  /**
   * Take the application role types and the users in the ROS and generate the required user sync information to properly update the
   * roles in the agent for this tenant
   * @param usernames the usernames of the users to involve. If null then it will fetch all.
   * @return a list of users to update in the agent, including their email and their new role and status
   */
  List<UserSyncRequest> generateUserSyncRequests(String[] usernames);

  /**
   * Take the built list of user sync requests and build them into a User Request json blob that the RPA expects 
   * @param requests a list of Sync requests
   * @return a string with the JSON blob of user requests for the RPA
   */
  String serializeUserSyncRequestList( List<UserSyncRequest> requests );
}
