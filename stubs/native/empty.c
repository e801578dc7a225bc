/* Empty stand-in library: Gartezo loads the camera SDK and codec libraries by name; their work is done by the Java stand-ins in stubs/com/tutk/IOTC and by libgartezo (gartezo.c). */
