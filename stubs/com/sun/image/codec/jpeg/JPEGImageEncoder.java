/*
 * Stand-in for the JDK's former com.sun.image.codec.jpeg.JPEGImageEncoder: writes a JPEG through
 * javax.imageio with the quality and the JFIF density unit of its JPEGEncodeParam.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;

public class JPEGImageEncoder {

    private OutputStream out;

    JPEGImageEncoder(OutputStream out) {
        this.out = out;
    }

    /**
     * The image is ignored here, so every call returns the same defaults (quality 0.75,
     * aspect-ratio density), unlike the JDK encoder, which built its defaults from the image.
     */
    public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        return new JPEGEncodeParam();
    }

    public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
        Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
        ImageWriter writer = (ImageWriter) writers.next();
        ImageWriteParam writeParam = writer.getDefaultWriteParam();
        writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        writeParam.setCompressionQuality(param.getQuality());
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), writeParam);
        String format = "javax_imageio_jpeg_image_1.0";
        Element tree = (Element) metadata.getAsTree(format);
        Element jfif = (Element) tree.getElementsByTagName("app0JFIF").item(0);
        jfif.setAttribute("resUnits", String.valueOf(param.getDensityUnit()));
        // In this stub, inches always get 96 by 96, unlike the JDK encoder, which wrote the
        // param's own densities.
        if (param.getDensityUnit() == JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH) {
            jfif.setAttribute("Xdensity", "96");
            jfif.setAttribute("Ydensity", "96");
        }
        metadata.setFromTree(format, tree);
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, metadata), writeParam);
        } finally {
            ios.close();
            writer.dispose();
        }
    }
}
