/*
 * Flattens a PortableDatatype into a small DTO holding its id, name, qualified name and one entry
 * per instance property. Gson then writes that DTO to JSON with null values kept.
 */
package com.torneno.rpa.conversion.variables;

import com.torneno.core.type.PortableDatatype;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class RpaPortableDatatypeSerializer {

  /**
   * serializeNulls makes null fields such as a missing id appear as null in the output instead of
   * being left out.
   */
  private final static Gson JSON_SERIALIZER = new GsonBuilder().serializeNulls().create();

  public String toJson(PortableDatatype portableDatatype) {
    // Each property descriptor becomes an entry holding its type's qualified name as uuid, its
    // name, and whether its type is a record type.
    List<InstanceProperty> instanceProperties = Arrays.stream(portableDatatype.getInstanceProperties()).map(
        propertyDescriptor -> new InstanceProperty(propertyDescriptor.getType().getQNameAsString(), propertyDescriptor.getName(),
            propertyDescriptor.getType().isRecordType())).collect(Collectors.toList());

    RpaPortableDatatype rpaPortableDatatype = new RpaPortableDatatype()
        .id(portableDatatype.getId())
        .name(portableDatatype.getName())
        .qName(portableDatatype.getQualifiedName().toString())
        .instanceProperties(instanceProperties);

    return JSON_SERIALIZER.toJson(rpaPortableDatatype);
  }

  /**
   * Gson serializes by reflecting over fields, so the JSON keys here are uuid, name and isCdt.
   */
  private static final class InstanceProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String name;
    private boolean isCdt;

    public InstanceProperty(String uuid, String name, boolean isCdt) {
      this.uuid = uuid;
      this.name = name;
      this.isCdt = isCdt;
    }

  }

  /**
   * Gson reads the fields directly, so the output keys are instanceProperties, id, name and qName,
   * whatever the getter names are. The fluent setters return this so toJson can chain them.
   */
  private static final class RpaPortableDatatype implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<InstanceProperty> instanceProperties;
    private Long id;
    private String name;
    private String qName;

    public List<InstanceProperty> getInstanceProperties() {
      return instanceProperties;
    }

    public RpaPortableDatatype instanceProperties(List<InstanceProperty> instanceProperties) {
      this.instanceProperties = instanceProperties;
      return this;
    }

    public Long getId() {
      return id;
    }

    public RpaPortableDatatype id(Long id) {
      this.id = id;
      return this;
    }

    public String getName() {
      return name;
    }

    public RpaPortableDatatype name(String name) {
      this.name = name;
      return this;
    }

    public String getQname() {
      return qName;
    }

    public RpaPortableDatatype qName(String qName) {
      this.qName = qName;
      return this;
    }

  }

}
