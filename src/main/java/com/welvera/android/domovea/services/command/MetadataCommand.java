package com.welvera.android.domovea.services.command;

import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;

/**
 * 
 * The metadata command.
 * 
 */
public class MetadataCommand extends Command {

  /**
   * The metadata
   */
  public MetadataEnum metadata = null;
  /**
   * The value
   */
  public String value = null;

  /**
   * 
   * Constructor
   * 
   * @param id
   *          The id of the data as an {@link BaseIdentifier}
   * @param metadata
   *          The metadata name
   * @param value
   *          The metadata value
   */
  public MetadataCommand(BaseIdentifier id, MetadataEnum metadata, String value) {
    // The command type is always SET_METADATA, which defines only a local name; its web name is
    // null.
    super(id, CommandEnum.SET_METADATA);

    this.metadata = metadata;
    this.value = value;

  }
}
