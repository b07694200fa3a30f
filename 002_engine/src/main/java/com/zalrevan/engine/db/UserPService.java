/*
 * Maps users, roles and per-user config entries between Derby tables (USER, ROLE, USERCONFIG) and
 * the web-service objects User, UserWithId, Role, RoleIn and UserConfig. Every public method is
 * self-contained: it opens its own connection through a new EDerby, runs one prepared statement,
 * copies columns or fields across, and closes everything in a finally block, so no connection or
 * transaction is shared between calls. SQLExceptions never reach the caller; they are logged, and
 * the method falls back to null, 0, an empty or partly filled list, or true. Passwords go through
 * Md5.digest on every write path, so the PASSWORD column holds the digest rather than the plain
 * text.
 */
package com.zalrevan.engine.db;

import com.zalrevan.engine.util.Md5;
import com.zalrevan.engine.ws.common.Role;
import com.zalrevan.engine.ws.common.RoleIn;
import com.zalrevan.engine.ws.common.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class UserPService {

  /**
   * Shared by every method to log a caught SQLException with an empty message before the method
   * returns its fallback value.
   */
  private static final Logger LOG = Logger.getLogger(UserPService.class);

  /**
   * Looks up one user by exact username and returns null both when no row matches and when the
   * query fails, so callers cannot tell the two apart.
   */
  public UserWithId getUser(String username) {

    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rSet = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("SELECT \"ID\",\"PASSWORD\",\"REALNAME\","
          + "\"EMAIL\",\"ACTIVE\",\"ROLE_ID\" FROM \"USER\" WHERE "
          + "\"USERNAME\" = ? ");
      pStmt.setString(1, username);
      rSet = pStmt.executeQuery();
      // Only the first matching row is read; any further rows with the same username are ignored.
      if (!rSet.next()) { // username does not exist
        return null;
      }

      UserWithId user = new UserWithId();
      user.setUsername(username);
      user.setId(rSet.getInt(1));
      // The stored column value is returned as is, which for rows written by this class is the Md5
      // digest, not the plain password.
      user.setPassword(rSet.getString(2));
      user.setRealname(rSet.getString(3));
      user.setEmail(rSet.getString(4));
      user.setActive(rSet.getBoolean(5));
      // getInt yields 0 for SQL NULL, so the wasNull check is what turns a user without a role
      // into roleId null instead of a role id of 0.
      user.setRoleId(rSet.getInt(6));
      if (rSet.wasNull()) {
        user.setRoleId(null);
      }
      return user;

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      // Resources are closed in reverse order of creation: result set, then statement, then
      // connection.
      SqlUtils.close(rSet);
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return null;
  }

  /**
   * Inserts a new user and returns the executeUpdate row count, normally 1, or 0 if the insert
   * throws, for example on a constraint violation.
   */
  public int storeUser(User user) {

    Connection conn = null;
    PreparedStatement pStmt = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      // ID is given as DEFAULT so the database assigns it; callers that need the new id must read
      // it back, for example with getUser.
      pStmt = conn.prepareStatement("INSERT INTO \"USER\"(\"ID\",\"USERNAME\""
          + ",\"PASSWORD\",\"REALNAME\",\"EMAIL\",\"ACTIVE\",\"ROLE_ID\")"
          + "VALUES(DEFAULT,?,?,?,?,?,?)");
      pStmt.setString(1, user.getUsername());
      String md5pwd = Md5.digest(user.getPassword());
      pStmt.setString(2, md5pwd);
      pStmt.setString(3, user.getRealname());
      pStmt.setString(4, user.getEmail());
      pStmt.setBoolean(5, user.getActive());
      // A null roleId must be bound with setNull, because unboxing it for setInt would throw a
      // NullPointerException.
      if (user.getRoleId() == null) {
        pStmt.setNull(6, Types.INTEGER);
      } else {
        pStmt.setInt(6, user.getRoleId());
      }
      return pStmt.executeUpdate();

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return 0; // error
  }

  /**
   * Lists every user with the password left null, so the result never carries stored digests; if
   * the query fails part way, the users read so far are still returned.
   */
  public List<User> getUsers() {

    List<User> users = new LinkedList<User>();
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rSet = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("SELECT \"USERNAME\",\"REALNAME\","
          + "\"EMAIL\",\"ACTIVE\",\"ROLE_ID\" FROM \"USER\"");
      rSet = pStmt.executeQuery();

      while (rSet.next()) {
        User user = new User();
        user.setUsername(rSet.getString(1));
        user.setPassword(null);
        user.setRealname(rSet.getString(2));
        if (rSet.wasNull()) {
          user.setRealname(null);
        }
        user.setEmail(rSet.getString(3));
        user.setActive(rSet.getBoolean(4));
        // Same NULL-to-null handling as getUser: a NULL ROLE_ID would otherwise read as 0.
        user.setRoleId(rSet.getInt(5));
        if (rSet.wasNull()) {
          user.setRoleId(null);
        }

        users.add(user);
      }

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(rSet);
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return users;
  }

  /**
   * Replaces only the password of the user matched by username; returns the number of rows
   * changed, which is 0 both for an unknown username and on error.
   */
  public int updateUserPassword(User user) {

    Connection conn = null;
    PreparedStatement pStmt = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("UPDATE \"USER\" SET "
          + "\"PASSWORD\" = ? WHERE \"USERNAME\" = ?");
      String md5pwd = Md5.digest(user.getPassword());
      pStmt.setString(1, md5pwd);
      pStmt.setString(2, user.getUsername());

      return pStmt.executeUpdate();

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return 0; // error
  }

  /**
   * Overwrites realname, email, active flag and role of the user matched by username; the password
   * column is left untouched, and all four values are written even when a field is null.
   */
  public int updateUserDetails(User user) {

    Connection conn = null;
    PreparedStatement pStmt = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("UPDATE \"USER\" SET \"REALNAME\" = ?,"
          + "\"EMAIL\" = ?,\"ACTIVE\" = ?,\"ROLE_ID\" = ? WHERE "
          + "\"USERNAME\" = ?");
      pStmt.setString(1, user.getRealname());
      pStmt.setString(2, user.getEmail());
      pStmt.setBoolean(3, user.getActive());
      if (user.getRoleId() == null) {
        pStmt.setNull(4, Types.INTEGER);
      } else {
        pStmt.setInt(4, user.getRoleId());
      }
      pStmt.setString(5, user.getUsername());

      return pStmt.executeUpdate();

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return 0; // error
  }

  /**
   * Removes the user by username and returns the deleted row count, 0 when nothing matched or the
   * delete failed.
   */
  public int deleteUser(String username) {

    Connection conn = null;
    PreparedStatement pStmt = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("DELETE FROM \"USER\" WHERE "
          + "\"USERNAME\" = ?");
      pStmt.setString(1, username);

      return pStmt.executeUpdate();

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return 0; // error
  }

  /**
   * Reads every role; a NULL description stays null, permissions are read as a long and builtin as
   * a boolean.
   */
  public List<Role> getRoles() {

    List<Role> roles = new LinkedList<Role>();
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rSet = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("SELECT \"ID\",\"NAME\",\"DESCRIPTION\","
          + "\"PERMISSIONS\",\"BUILTIN\" FROM \"ROLE\"");
      rSet = pStmt.executeQuery();

      while (rSet.next()) {
        Role role = new Role();
        role.setId(rSet.getInt(1));
        role.setName(rSet.getString(2));
        role.setDescription(rSet.getString(3));
        if (rSet.wasNull()) {
          role.setDescription(null);
        }
        role.setPermissions(rSet.getLong(4));
        role.setBuiltin(rSet.getBoolean(5));

        roles.add(role);
      }

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(rSet);
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return roles;
  }

  /**
   * Fetches one role by id; the id is copied from the argument, not read back from the row.
   */
  public Role getRole(int roleId) {

    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rSet = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("SELECT \"NAME\",\"DESCRIPTION\","
          + "\"PERMISSIONS\",\"BUILTIN\" FROM \"ROLE\" WHERE \"ID\" = ?");
      pStmt.setInt(1, roleId);
      rSet = pStmt.executeQuery();
      if (!rSet.next()) { // role does not exist
        return null;
      }

      Role role = new Role();
      role.setId(roleId);
      role.setName(rSet.getString(1));
      role.setDescription(rSet.getString(2));
      if (rSet.wasNull()) {
        role.setDescription(null);
      }
      role.setPermissions(rSet.getLong(3));
      role.setBuiltin(rSet.getBoolean(4));

      return role;

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(rSet);
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return null; // error or role does not exist
  }

  /**
   * Reports whether at least one user references the role, stopping after the first matching row.
   */
  public boolean isRoleInUse(int roleId) {

    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rSet = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("SELECT * FROM \"USER\" WHERE "
          + "\"ROLE_ID\" = ?");
      pStmt.setInt(1, roleId);
      rSet = pStmt.executeQuery();
      // A successful query returns false only when no user has this ROLE_ID.
      return rSet.next();

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(rSet);
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return true; // if anything went wrong > role is considered in use
  }

  /**
   * Inserts a new role with a generated id; BUILTIN is not in the column list, so the table's
   * default for that column applies.
   */
  public int storeRole(RoleIn role) {

    Connection conn = null;
    PreparedStatement pStmt = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("INSERT INTO "
          + "\"ROLE\"(\"ID\",\"NAME\",\"DESCRIPTION\",\"PERMISSIONS\")"
          + "VALUES(DEFAULT,?,?,?)");
      pStmt.setString(1, role.getName());
      pStmt.setString(2, role.getDescription());
      // getPermissions is bound with setLong, so the caller must supply a value for it.
      pStmt.setLong(3, role.getPermissions());

      return pStmt.executeUpdate();

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return 0; // error
  }

  /**
   * Updates name, description and permissions of the role matched by id, leaving BUILTIN
   * unchanged; returns 1 when the role exists and 0 when it does not or on error.
   */
  public int updateRole(Role role) {

    Connection conn = null;
    PreparedStatement pStmt = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("UPDATE \"ROLE\" SET \"NAME\" = ?,"
          + "\"DESCRIPTION\" = ?,\"PERMISSIONS\" = ? WHERE \"ID\" = ?");
      pStmt.setString(1, role.getName());
      pStmt.setString(2, role.getDescription());
      pStmt.setLong(3, role.getPermissions());
      pStmt.setInt(4, role.getId());

      return pStmt.executeUpdate();

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return 0; // error
  }

  /**
   * Deletes the role by id without checking isRoleInUse itself; a caller that wants to keep
   * referenced roles must check first.
   */
  public int deleteRole(int roleId) {

    Connection conn = null;
    PreparedStatement pStmt = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("DELETE FROM \"ROLE\" WHERE \"ID\" = ?");
      pStmt.setInt(1, roleId);

      return pStmt.executeUpdate();

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return 0; // error
  }

  // ---------------- user config -----------------

  public UserConfig getUserConfig(int userid, String key) {

    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rSet = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      // A config entry is identified by the pair of user id and key; the method reads one value
      // for that pair.
      pStmt = conn.prepareStatement("SELECT \"VALUE\" FROM "
          + "\"USERCONFIG\" WHERE \"USERID\" = ? AND \"KEY\" = ?");
      pStmt.setInt(1, userid);
      pStmt.setString(2, key);
      rSet = pStmt.executeQuery();
      if (!rSet.next()) { // config does not exist
        return null;
      }

      UserConfig userCfg = new UserConfig();
      userCfg.setUserid(userid);
      userCfg.setKey(key);
      userCfg.setValue(rSet.getString(1));

      return userCfg;

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(rSet);
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

    return null; // error | does not exist
  }

  /**
   * Inserts a new config entry and returns nothing, so a failed insert, such as one for a pair
   * that already exists, is visible only in the log.
   */
  public void storeUserConfig(UserConfig userCfg) {

    Connection conn = null;
    PreparedStatement pStmt = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("INSERT INTO "
          + "\"USERCONFIG\"(\"USERID\",\"KEY\",\"VALUE\")" + "VALUES(?,?,?)");
      pStmt.setInt(1, userCfg.getUserid());
      pStmt.setString(2, userCfg.getKey());
      pStmt.setString(3, userCfg.getValue());

      pStmt.executeUpdate();

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }
  }

  /**
   * Changes the value of an existing entry for the user id and key pair; when no row matches,
   * nothing is written and no error is reported, so a new pair has to go through storeUserConfig.
   */
  public void updateUserConfig(UserConfig userCfg) {

    Connection conn = null;
    PreparedStatement pStmt = null;

    try {
      EDerby edb = new EDerby();
      conn = edb.createConnection();
      pStmt = conn.prepareStatement("UPDATE \"USERCONFIG\" SET "
          + "\"VALUE\" = ? WHERE \"USERID\" = ? AND \"KEY\" = ?");
      pStmt.setString(1, userCfg.getValue());
      pStmt.setInt(2, userCfg.getUserid());
      pStmt.setString(3, userCfg.getKey());

      pStmt.executeUpdate();

    } catch (SQLException e) {
      LOG.error("", e);
    } finally {
      SqlUtils.close(pStmt);
      SqlUtils.close(conn);
    }

  }
}
